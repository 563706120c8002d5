/*
 * Python editor window: two preference setters store indentation width and type, init registers
 * brace and colon patterns and turns on line matching, and initSyntaxHighlighting colors keywords,
 * '#' comments and single-, double- and triple-quoted strings from theme attributes.
 */
package com.daltalin.editor.python

import android.net.Uri
import com.daltalin.editor.code.CodeEditorWindow
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.QuoteRegexes

@ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.editor"])
class PythonEditorWindow(uri: Uri) : CodeEditorWindow(uri) {

    companion object {
        private const val serialVersionUID: Long = 0L

        /**
         * Only an alternation; the \b anchors are added where it is used, so "if" is colored in
         * "if x:" but not inside "iffy".
         */
        private var KEYWORDS = ("(and|as|assert|break|class|continue|def|del|elif|else|except|exec"
                + "|finally|for|from|global|if|import|in|is|lambda|not|or|pass|print|raise|return|try"
                + "|while|with|yield|True|False|None|strings|numbers|floats|lists|dicts)")
        /**
         * Runs lazily from '#' to the first newline, or to end of input (\z) on the last line, so
         * the newline is part of the span.
         */
        private var COMMENT: String = "#.*?(\\n|\\z)"
        /**
         * Starts at ''' not preceded by a lone backslash; (?s) lets the body span lines up to the
         * next such ''', and the second branch covers a ''' left open.
         */
        private var TRIPLE_QUOTES: String = "(?<![^\\\\]\\\\)'''((?s).*?(?<![^\\\\]\\\\)'''|(.*\\z))"
    }

    @PreferenceOption(path = "Editor.Python", defaultInteger = 4)
    fun Indentation(indentation: Int) {
        this.indentation = indentation
    }

    @PreferenceOption(path = "Editor.Python", defaultString = "Spaces")
    @PossibleIntegers(possibleStrings = ["Tabs", "Spaces"])
    fun IndentationType(type: String) {
        indentationType = type
    }

    override fun init() {
        super.init()

        addOffsetter(Regex("\\{"))
        addDeoffsetter(Regex("\\}"))
        addOffsetter(Regex(":"))
        disableLineSkipping(true)
        enableLineMatching(true)
    }

    override fun initSyntaxHighlighting() {
        editorView.addHighlighting(
            "\\b$KEYWORDS\\b",
            getColor(R.attr.keywordColor), true
        )
        editorView.addHighlighting(COMMENT, getColor(R.attr.commentColor))
        editorView.addHighlighting(
            QuoteRegexes.singleQuoteRegex,
            getColor(R.attr.quoteColor), true
        )
        editorView.addHighlighting(
            QuoteRegexes.doubleQuoteRegex,
            getColor(R.attr.quoteColor), true
        )
        editorView.addHighlighting(TRIPLE_QUOTES, getColor(R.attr.quoteColor), true)
    }
}
