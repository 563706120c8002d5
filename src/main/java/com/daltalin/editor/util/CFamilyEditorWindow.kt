package com.daltalin.editor.util

import android.net.Uri
import android.text.Selection
import com.daltalin.editor.code.CodeEditorWindow
import java.util.regex.Pattern
import unnamed.Delimiter

/**
 * Base editor window for C-family languages.
 *
 * Subclasses provide language-specific quotes/comments/offsetters/deoffsetters
 * through the abstract getters; comment continuation is shared code.
 */
abstract class CFamilyEditorWindow(uri: Uri) : CodeEditorWindow(uri) {

    companion object {
        private const val serialVersionUID: Long = 0L
    }

    /**
     * Comments: sections that shouldn't change indentation while
     * offsetting, i.e. shouldn't add to indentation level
     */
    abstract fun getComments(): List<Delimiter>

    abstract fun getDeoffsetters_2(): List<Delimiter>

    abstract fun getOffsetters_2(): List<Delimiter>

    abstract fun getQuotes(): List<Delimiter>

    override fun init() {
        super.init()

        // Quotes and comments are neutral: they don't change indentation.
        addNeutrals(getQuotes() + getComments())
        addOffsetters(getOffsetters_2())
        addDeoffsetters(getDeoffsetters_2())
    }

    override fun onIndent(indent: String) {
        val editable = text
        // This holds the cursor offset in the text, not a line number.
        var line = Selection.getSelectionStart(editable)
        val beforeCursorString = getLineBeforeCursor() ?: ""

        when {
            beforeCursorString.matches("""\s*/\*.*""".toRegex()) -> { // If the line before the cursor opens a block comment
                val remainingText = editable.subSequence(line, editable.length).toString()

                val m0 = Pattern.compile(
                        "^\\s*\\*/ *$",
                        Pattern.MULTILINE
                ).matcher(remainingText)
                val l0 = if (m0.find()) m0.start() else -1

                val m1 = Pattern.compile(
                        "^\\s*/\\*.*$",
                        Pattern.MULTILINE
                ).matcher(remainingText)
                val l1 = if (m1.find()) m1.start() else -1

                if (l0 == -1 || (l1 != -1 && l1 < l0)) { // No comment close tag or a start tag before the close tag => multiline comment, add closing tag.
                    editorView.insertText(" * \n$indent */")
                    // Moves the cursor 3 characters past the insertion start, to just after " * ",
                    // so typing continues on the new comment line.
                    line += 3
                    Selection.setSelection(editable, line)
                }
                else { // Indenting within a doc block
                    editorView.insertText(" * ")
                }
            }
            beforeCursorString.matches("""\s*\*(?!/).*""".toRegex()) -> { // Indenting within a doc block
                editorView.insertText(" * ")
            }
        }
    }
}
