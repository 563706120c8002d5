/*
 * Keeps a column of line-number labels and a symbol column in step with the editor's text.
 * onTextAdded and onTextRemoved count the newlines in each insertion or deletion, append or remove
 * one label per newline, and shift the symbols below the edit. Scrolling the column also scrolls
 * the editor vertically, which needs setEditorView first because editorView is lateinit. A long
 * press reports the touched line to onLineLongClickListener.
 */
package com.daltalin.editor

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.qamar.editor.cpp.R
import unnamed.LineOffsetsKt
import unnamed.indexOfChar
import unnamed.lastIndexOfChar

class LineNumbers(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    val lineView: LineView
    val symbolView: SymbolView
    /**
     * Number of newlines counted so far; the labels run from 1 to lines + 1, starting as the
     * single label "1".
     */
    var lines = 0
    private lateinit var editorView: EditorView
    var onLineLongClickListener: OnLineLongClickListener? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.line_numbers, this)

        lineView = findViewById<LineView>(R.id.lines)!!
        lineView.setText("1", TextView.BufferType.EDITABLE)

        lineView.movementMethod = LinkMovementMethod.getInstance()
        lineView.setOnTouchListener(TouchGestureListener())

        symbolView = findViewById<SymbolView>(R.id.symbols)!!
    }

    var onSymbolClickListener: SymbolView.OnSymbolClickListener?
        get() = symbolView.listener
        set(value) {
            symbolView.listener = value
        }

    fun setEditorView(editorView: EditorView) {
        this.editorView = editorView
    }

    fun onTextAdded(text: Editable, position: Int, added: Spanned) {
        val addedLength = added.length
        val lineText = lineView.getText() as Editable
        val matcher = LineOffsetsKt.getNewline().matcher(added)

        // Line holding the character just before the insertion, which is the line the inserted
        // text splits; an insertion at offset 0 uses 0.
        val firstLine = if (position == 0) 0 else LineOffsetsKt.getLineOf(text, position - 1)

        if (matcher.find()) {
            ++lines
            lineText.append("\n${lines + 1}")

            // region() resets the matcher to the part after the first newline, so the loop below
            // counts only the remaining newlines.
            matcher.region(matcher.end(), added.length)

            val start = position + addedLength
            // -1 stands for no newline after the insertion, so the rest of the line runs to the
            // end of the text; the length check skips the search at the very end.
            val end = if (start < text.length) indexOfChar('\n', start, text) else -1
            val after =
                text.subSequence(start, if (end == -1) text.length else end).toString()

            // If the rest of the line after the insertion is only whitespace, symbols stay on the first line
            if (after.matches("(\t| )*".toRegex())) {
                // Pressing Enter at the end of "foo()" leaves after empty, so that line's symbols
                // stay and only the lines below move down.
                symbolView.shiftLinesDown(firstLine + 1)
            } else {
                symbolView.shiftLinesDown(firstLine)
            }
        }
        while (matcher.find()) {
            ++lines
            lineText.append("\n${lines + 1}")
            // Each further newline pushes the symbols from firstLine down by another line.
            symbolView.shiftLinesDown(firstLine)
        }
    }

    fun onTextRemoved(text: Editable, position: Int, removed: Spanned) {
        val lineText = lineView.getText() as Editable
        val matcher = LineOffsetsKt.getNewline().matcher(removed)

        // There isn't really any newline at the end of the text, so subtract accordingly
        while (matcher.find()) {
            // The last label always ends in a digit, so the backward search starts at length - 2;
            // with "1\n2\n3" it finds the newline before "3", and the delete leaves "1\n2".
            val index = lastIndexOfChar('\n', lineText.length - 2, lineText)
            // The place where the text was removed contains less newlines than the string removed
            if (index == -1) return
            lineText.delete(index, lineText.length)
            --lines
            // Each removed newline joins the next line onto the line at position, so the symbols
            // from the line after it move up one.
            symbolView.shiftLinesUp(LineOffsetsKt.getLineOf(text, position) + 1)
        }
    }

    override fun scrollBy(x: Int, y: Int) {
        symbolView.scrollBy(x, y)
        lineView.scrollBy(x, y)
        val editor = editorView.editor
        // The editor follows only vertically and keeps its own horizontal scroll.
        editor.scrollBy(0, y)
    }

    override fun scrollTo(x: Int, y: Int) {
        symbolView.scrollTo(x, y)
        lineView.scrollTo(x, y)
        val editor = editorView.editor
        // Passing the editor's own scrollX keeps its horizontal position while it follows the
        // column vertically.
        editor.scrollTo(editor.scrollX, y)
    }

    fun setTextSize(unit: Int, dimension: Float) {
        lineView.setTextSize(unit, dimension)
        symbolView.rebuildLines()
    }

    fun setTypeface(typeface: Typeface) {
        lineView.setTypeface(typeface)
        symbolView.rebuildLines()
    }

    interface OnLineLongClickListener {
        fun onLineLongClick(lineNumber: Int)
    }

    private inner class TouchGestureListener : GestureDetector.SimpleOnGestureListener(),
        View.OnTouchListener {
        val gestureDetector = GestureDetector(context, this)
        override fun onLongPress(event: MotionEvent) {
            val listener = onLineLongClickListener ?: return
            val y = event.getY().toInt() + lineView.getScrollY()
            // The touch y plus the scroll offset gives a position in the layout, whose line
            // indexes count from 0.
            val lineNumber = lineView.getLayout().getLineForVertical(y)
            listener.onLineLongClick(lineNumber)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean =
            gestureDetector.onTouchEvent(event)
    }
}
