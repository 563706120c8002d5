/*
 * Editor window for Alif source files. During setup it registers indentation rules and highlight
 * patterns on the editor view. Its Run action sends a build command for the open file to a
 * terminal that is created on first use. Indentation width and style arrive through
 * preference-annotated setters that write the inherited fields.
 */
package com.daltalin.editor.alif

import android.net.Uri
import com.daltalin.editor.util.IndentingEditorWindow
import com.daltalin.terminal.TerminalWindow
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.PossibleIntegers
import unnamed.PreferenceOption

@ActionTarget(id = ["com.qamar.ide"])
class AlifEditorWindow(uri: Uri) : IndentingEditorWindow(uri) {
    @Transient
    private var terminal: TerminalWindow? = null

    @PreferenceOption(path = "Editor.Alif", defaultInteger = 4)
    fun Indentation(i: Int) {
        indentation = i
    }

    @PossibleIntegers(possibleStrings = ["Tabs", "Spaces"])
    @PreferenceOption(path = "Editor.Alif", defaultString = "Spaces")
    fun IndentationType(type: String) {
        indentationType = type
    }

    override fun init() {
        super.init()
        // Indents after a line whose opening brace is not closed later on that same line; "if (x)
        // {" indents the next line while "{ a }" does not.
        addOffsetter(".*?\\{(?![^\\}\\n]*\\})")
        addDeoffsetter("\\}")
    }

    override fun initSyntaxHighlighting() {
        editorView.highlight("\\b" + KEYWORDS + "\\b", getColor(R.attr.keywordColor), true)
        editorView.highlight(QUOTES, getColor(R.attr.quoteColor), true)
        editorView.highlight(DOUBLE_QUOTES, getColor(R.attr.quoteColor), true)
        editorView.highlight(SINGLE_LINE_COMMENT, getColor(R.attr.commentColor))
        editorView.highlight(MULTI_LINE_COMMENT, getColor(R.attr.commentColor))
    }

    @Action(title = R.string.run, icon = R.drawable.ic_play, order = 1, shortcut = 'r')
    fun Run(): Boolean {
        // The terminal is transient, so it is built on the first Run and reused after that; it is
        // marked non-restorable.
        if (terminal == null) {
            terminal = TerminalWindow().apply {
                init(context)
                isRestorable = false
            }
        }
        // Wraps the path in single quotes and turns each ' into '\'' so that a path such as
        // a'b.alif reaches the shell intact; the trailing \r submits the line.
        terminal!!.open("alifbuilder '${file!!.path.replace("'", "'\\''")}'\r")

        return true
    }

    companion object {
        const val serialVersionUID = 0L

        var SINGLE_LINE_COMMENT = "//[^\\n]*(?:\\n|\\Z)"
        var MULTI_LINE_COMMENT = "/\\*.*?\\*/|/\\*.*"
        var KEYWORDS = "(?:انقل|متغير|صنف|عامل|تقسيم|لو|طالما)"
        var DOUBLE_QUOTES = "(?<![^\\\\]\\\\)\"([^\n]*?(?<![^\\\\]\\\\)\"|(.*?(\n|\\z)))"
        var QUOTES = "(?<![^\\\\]\\\\)'(\\\\)?[^\n]" + "(?<![^\\\\]\\\\)'"
    }
}
