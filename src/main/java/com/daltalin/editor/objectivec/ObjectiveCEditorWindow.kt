package com.daltalin.editor.objectivec

import android.net.Uri
import com.daltalin.editor.c.CEditorWindow
import com.daltalin.editor.util.CFamilyEditorWindow
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.CommonPatterns
import unnamed.IndentPatterns
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.resolveAttrColor

@ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.editor"])
class ObjectiveCEditorWindow(uri: Uri) : CFamilyEditorWindow(uri) {

    companion object {
        const val serialVersionUID: Long = 0L

        @JvmField
        var keywordPattern = "(?:${CEditorWindow.keywordPattern}|id|self|super|nil|Nil|YES|NO|BOOL|SEL|IMP|Class|instancetype|in|out|inout|bycopy|byref|oneway|atomic|nonatomic|strong|weak|assign|copy|retain|readonly|readwrite|nullable|nonnull|__block|__weak|__strong|@interface|@implementation|@end|@protocol|@optional|@required|@property|@synthesize|@dynamic|@class|@selector|@encode|@try|@catch|@finally|@throw|@autoreleasepool|@public|@private|@protected|@package|@import)"
    }

    @PossibleIntegers(possibleStrings = arrayOf("Tabs", "Spaces"))
    @PreferenceOption(defaultString = "Spaces", path = "Editor.Objective-C")
    fun IndentationType(type: String) {
        indentationType = type
    }

    @PreferenceOption(defaultInteger = 4, path = "Editor.Objective-C")
    fun Indentation(i: Int) {
        indentation = i
    }

    override fun initSyntaxHighlighting() {
        editorView.highlight("""(?<![\w@])$keywordPattern\b""", context.resolveAttrColor(R.attr.keywordColor), true)
        editorView.highlight(CommonPatterns.stringLiteral(), context.resolveAttrColor(R.attr.quoteColor), true)
        editorView.highlight(CommonPatterns.charLiteral(), context.resolveAttrColor(R.attr.quoteColor), true)
        editorView.highlight(CommonPatterns.lineComment(), context.resolveAttrColor(R.attr.commentColor))
        editorView.highlight(CommonPatterns.blockComment(), context.resolveAttrColor(R.attr.commentColor), multiline = true)
        editorView.highlight(CEditorWindow.commentPattern, context.resolveAttrColor(R.attr.macroColor))
        editorView.highlight("""@"([^"\\\n]|\\.)*"?""", context.resolveAttrColor(R.attr.quoteColor), true)
    }

    override fun getComments() = listOf(CommonPatterns.lineComment(), CommonPatterns.blockComment())

    override fun getQuotes() = listOf(CommonPatterns.stringLiteral(), CommonPatterns.charLiteral())

    override fun getOffsetters_2() = IndentPatterns.offsetters()

    override fun getDeoffsetters_2() = IndentPatterns.deoffsetters()
}
