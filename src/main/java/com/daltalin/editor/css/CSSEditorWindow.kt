/*
 * Configures a CSS editor window. Preference callbacks store the auto-completion and indentation
 * settings into inherited fields. init registers brace patterns and a CSS completion engine, and
 * initSyntaxHighlighting applies four highlight rules without calling the parent version.
 */
package com.daltalin.editor.css

import android.net.Uri

import com.daltalin.editor.code.CodeEditorWindow
import com.daltalin.lang.css.CSSAutoCompletionEngine
import com.qamar.editor.cpp.R

import unnamed.ActionTarget
import unnamed.CommonPatterns
import unnamed.CssPatterns
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.resolveAttrColor

@ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.web", "com.qamar.editor.html", "com.qamar.editor"])
class CSSEditorWindow(uri: Uri) : CodeEditorWindow(uri) {

    companion object {
        const val serialVersionUID: Long = 0L;
    }

    @PreferenceOption(defaultBoolean = true, path = "Editor.CSS")
    fun AutoCompletionEnabled(enabled: Boolean) {
        // The value is stored inverted: the preference says enabled but the field records
        // disabled, so the default true leaves completion on.
        autoCompletionDisabled = !enabled
    }

    @PossibleIntegers(possibleStrings = arrayOf("Tabs", "Spaces"))
    @PreferenceOption(defaultString = "Spaces", path = "Editor.CSS")
    fun IndentationType(type: String) {
        indentationType = type
    }

    @PreferenceOption(defaultInteger = 4, path = "Editor.CSS")
    fun Indentation(i: Int) {
        indentation = i
    }

    override fun init() {
        super.init()

        // An opening brace is registered as an offsetter and a closing brace as its matching
        // deoffsetter.
        addOffsetter(Regex("""\{"""))
        addDeoffsetter(Regex("""\}"""))
        // The engine is assigned after super.init(), so it replaces any engine set during the
        // parent's setup.
        engine = CSSAutoCompletionEngine(this)
    }

    override fun initSyntaxHighlighting() {
        editorView.highlight(
            CssPatterns.selector(), context.resolveAttrColor(R.attr.selectorColor), true
        )
        editorView.highlight(
            CssPatterns.property(), context.resolveAttrColor(R.attr.propertyColor), true
        )
        editorView.highlight(
            CssPatterns.value(), context.resolveAttrColor(R.attr.valueColor), true
        )
        // Block comments are the only comment form highlighted, and multiline is set because CSS
        // comments can span lines.
        editorView.highlight(
            CommonPatterns.blockComment(), context.resolveAttrColor(R.attr.commentColor), multiline = true
        )
    }

}
