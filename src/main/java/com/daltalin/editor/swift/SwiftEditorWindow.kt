package com.daltalin.editor.swift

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

@ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.editor"])
class SwiftEditorWindow(uri: Uri) : CFamilyEditorWindow(uri) {

    companion object {
        const val serialVersionUID: Long = 0L

        @JvmField
        var keywordPattern = "(?:associatedtype|class|deinit|enum|extension|fileprivate|func|import|init|inout|internal|let|open|operator|private|protocol|public|rethrows|static|struct|subscript|typealias|var|break|case|continue|default|defer|do|else|fallthrough|for|guard|if|in|repeat|return|switch|where|while|as|Any|catch|false|is|nil|super|self|Self|throw|throws|true|try|async|await|get|set|willSet|didSet|lazy|mutating|override|weak|unowned|final|convenience|required)"
    }

    @PossibleIntegers(possibleStrings = arrayOf("Tabs", "Spaces"))
    @PreferenceOption(defaultString = "Spaces", path = "Editor.Swift")
    fun IndentationType(type: String) {
        indentationType = type
    }

    @PreferenceOption(defaultInteger = 4, path = "Editor.Swift")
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
        editorView.highlight("#(?:available|if|else|elseif|endif|selector|keyPath)\\b", context.resolveAttrColor(R.attr.macroColor))
    }

    override fun getComments() = listOf(CommonPatterns.lineComment(), CommonPatterns.blockComment())

    override fun getQuotes() = listOf(CommonPatterns.stringLiteral(), CommonPatterns.charLiteral())

    override fun getOffsetters_2() = IndentPatterns.offsetters()

    override fun getDeoffsetters_2() = IndentPatterns.deoffsetters()
}
