/*
 * Extends the C editor window for C++. It reuses the parent's setup, then adds a C++ keyword
 * highlight and an extra offsetter for access specifiers. The indentation preference callbacks
 * write the inherited indentationType and indentation fields. The comment, quote and offsetter
 * lists come from shared pattern helpers.
 */
package com.daltalin.editor.cpp

import android.net.Uri

import com.daltalin.editor.c.CEditorWindow
import com.qamar.editor.cpp.R

import unnamed.ActionTarget
import unnamed.CommonPatterns
import unnamed.IndentPatterns
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.resolveAttrColor

@ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.editor", "com.qamar.editor.cpp", "com.daltalin.ide.c"])
class CppEditorWindow(uri: Uri) : CEditorWindow(uri) {

    companion object {
        const val serialVersionUID: Long = 0L

        /**
         * A non-capturing alternation of the inherited C keyword pattern and the C++-only words,
         * with no word boundaries of its own. As a mutable JvmField, it is read each time
         * initSyntaxHighlighting runs, so reassigning it changes later highlighting.
         */
        @JvmField
        var keywordPattern = "(?:${CEditorWindow.keywordPattern}|(alignas|alignof|and|and_eq|asm|atomic_cancel|atomic_commit|atomic_noexcept|bitand|bitor|bool|char16_t|char32_t|class|compl|concept|constexpr|const_cast|decltype|delete|dynamic_cast|explicit|export|friend|import|inline|module|mutable|namespace|new|noexcept|not|not_eq|nullptr|operator|or|or_eq|private|protected|public|reinterpret_cast|requires|static_assert|static_cast|synchronized|template|this|thread_local|throw|try|typeid|typename|using|virtual|wchar_t|xor|xor_eq))"
    }

    @PossibleIntegers(possibleStrings = arrayOf("Tabs", "Spaces"))
    @PreferenceOption(defaultString = "Spaces", path = "Editor.C++")
    override fun IndentationType(type: String) {
        indentationType = type
    }

    @PreferenceOption(defaultInteger = 4, path = "Editor.C++")
    override fun Indentation(i: Int) {
        indentation = i
    }

    override fun init() {
        // The parent's setup runs first, so the access-specifier offsetter is added on top of
        // whatever the C window registers.
        super.init()

        // The lookahead rejects a specifier if another specifier with a colon follows later on the
        // same line. For "public: int x; private:", only "private:" matches.
        addOffsetter("""\b(?:public|protected|private)\b:(?!.*?\b(?:public|protected|private)\b\s*:)""")
    }

    override fun initSyntaxHighlighting() {
        super.initSyntaxHighlighting()

        // The word boundaries make "new" match but not "renew". This rule is added after the
        // parent's highlights.
        editorView.highlight("""\b$keywordPattern\b""", context.resolveAttrColor(R.attr.keywordColor), true)
    }

    override fun getComments() = listOf(CommonPatterns.lineComment(), CommonPatterns.blockComment())

    override fun getQuotes() = listOf(CommonPatterns.stringLiteral(), CommonPatterns.charLiteral())

    override fun getOffsetters_2() = IndentPatterns.offsetters()

    override fun getDeoffsetters_2() = IndentPatterns.deoffsetters()

}
