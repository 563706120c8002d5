package com.daltalin.editor.javacc

import android.net.Uri
import com.daltalin.editor.util.CFamilyEditorWindow
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.CommonPatterns
import unnamed.IndentPatterns
import unnamed.JavaKeywordSet
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.resolveAttrColor

@ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java", "com.qamar.editor"])
class JavaCCEditorWindow(uri: Uri) : CFamilyEditorWindow(uri) {

    companion object {
        const val serialVersionUID: Long = 0L

        @JvmField
        var keywordPattern = "(?:abstract|assert|boolean|break|byte|case|catch|char|class|const|continue|default|do|double|else|enum|extends|final|finally|float|for|goto|if|implements|import|instanceof|int|interface|long|native|new|package|private|protected|public|return|short|static|strictfp|super|switch|synchronized|this|throw|throws|transient|try|void|volatile|while|true|false|null|options|LOOKAHEAD|IGNORE_CASE|PARSER_BEGIN|PARSER_END|JAVACODE|TOKEN|SPECIAL_TOKEN|MORE|SKIP|TOKEN_MGR_DECLS|EOF)"
    }

    @PossibleIntegers(possibleStrings = arrayOf("Tabs", "Spaces"))
    @PreferenceOption(defaultString = "Spaces", path = "Editor.JavaCC")
    fun IndentationType(type: String) {
        indentationType = type
    }

    @PreferenceOption(defaultInteger = 4, path = "Editor.JavaCC")
    fun Indentation(i: Int) {
        indentation = i
    }

    override fun initSyntaxHighlighting() {
        editorView.highlight("""\b$keywordPattern\b""", context.resolveAttrColor(R.attr.keywordColor), true)
        editorView.highlight(CommonPatterns.stringLiteral(), context.resolveAttrColor(R.attr.quoteColor), true)
        editorView.highlight(CommonPatterns.charLiteral(), context.resolveAttrColor(R.attr.quoteColor), true)
        editorView.highlight(CommonPatterns.lineComment(), context.resolveAttrColor(R.attr.commentColor))
        editorView.highlight(CommonPatterns.blockComment(), context.resolveAttrColor(R.attr.commentColor), multiline = true)
        editorView.highlight(JavaKeywordSet.annotationPattern, context.resolveAttrColor(R.attr.annotationColor))
    }

    override fun getComments() = listOf(CommonPatterns.lineComment(), CommonPatterns.blockComment())

    override fun getQuotes() = listOf(CommonPatterns.stringLiteral(), CommonPatterns.charLiteral())

    override fun getOffsetters_2() = IndentPatterns.offsetters()

    override fun getDeoffsetters_2() = IndentPatterns.deoffsetters()
}
