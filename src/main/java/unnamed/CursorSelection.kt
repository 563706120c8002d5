package unnamed

import com.daltalin.text.Bidi
import com.daltalin.text.Editable
import com.daltalin.text.Spannable
import com.daltalin.text.rendering.TextRenderer
import com.daltalin.text.span.NoCopySpan
import com.daltalin.text.span.Span

/**
 * The span that marks the selection of a text: it runs from the selection start to its end, and
 * collapsed it is the caret. It moves past text typed at it (exclusive start, inclusive end).
 */
object CursorSpanKey : Span(), NoCopySpan {
    override fun getKind(): Int = 4

    override fun toString(): String = "Cursor"
}

/** The selection start, or -1 when the text has no selection. */
fun Spannable.getSelectionStart(): Int = getSpanStart(CursorSpanKey)

/** The selection end, or -1 when the text has no selection. */
fun Spannable.getSelectionEnd(): Int = getSpanEnd(CursorSpanKey)

/** Collapses the selection to [index]. */
fun Spannable.updateIndex(index: Int) = updateIndices(index, index)

/** Sets the selection to [start]..[end], both kept within the text. */
fun Spannable.updateIndices(start: Int, end: Int) {
    // Both ends are clamped, and end is never below start. For example, with length 10, (-3, 15)
    // gives 0..10 and (5, 2) gives 5..5.
    val s = start.coerceIn(0, length)
    val e = end.coerceIn(s, length)
    setSpan(CursorSpanKey, s, e, 0)
}

/** The line end at or after [index]. */
fun Spannable.getEndLine(index: Int): Int = LineOffsetsKt.findLineEnd(this, index)

/** Whether the line holding [index] (ending at [line]) runs left to right. */
fun Spannable.isLeftAligned(index: Int, line: Int): Boolean {
    val start = LineOffsetsKt.findLineStart(this, index)
    // The line end is clamped so the Bidi range never starts after its end or runs past the text.
    return Bidi(this, start, line.coerceIn(start, length)).isLeftToRight()
}

/** The x of the caret at [index] in this line. */
fun TextRenderer.getHorizontalOffset(index: Int, line: Int): Float {
    // The index is clamped to this line, so an index outside it gives the line's edge.
    val from = index.coerceIn(getStart(), getEnd())
    return if (getBidi().isLeftToRight()) {
        // Left-to-right lines measure from the left edge, and right-to-left lines from the right
        // edge.
        getTextLeft() + measureText(getContext(), getText(), getStart(), from, getBidi())
    } else {
        getTextRight() - measureText(getContext(), getText(), getStart(), from, getBidi())
    }
}

/**
 * Selection moves on a text, as android.text.Selection does them. Up and down keep the column.
 */
object CursorUtilsKt {
    /** Which end of the selection moves when it is extended; true for the end. */
    private const val KEY_FOCUS_AT_END = "com.daltalin.text.key.selection_focus_end"

    @JvmStatic
    fun getSelectionStart(text: Spannable): Int = text.getSelectionStart()

    @JvmStatic
    fun getSelectionEnd(text: Spannable): Int = text.getSelectionEnd()

    @JvmStatic
    fun setSelection(text: Spannable, start: Int, end: Int) = text.updateIndices(minOf(start, end), maxOf(start, end))

    @JvmStatic
    fun setCursor(text: Spannable, index: Int) = text.updateIndex(index)

    /**
     * A selection collapses to its start; a caret moves one left, and at 0 it is clamped back to
     * 0.
     */
    @JvmStatic
    fun moveCursorLeft(text: Editable) = move(text) { s, e -> if (s < e) s else s - 1 }

    /**
     * A selection collapses to its end; a caret moves one right, clamped to the length.
     */
    @JvmStatic
    fun moveCursorRight(text: Editable) = move(text) { s, e -> if (s < e) e else e + 1 }

    /**
     * Up starts from the selection start and down from its end, so each leaves the selection on
     * its own side.
     */
    @JvmStatic
    fun moveCursorUp(text: Editable) = move(text) { s, _ -> lineMove(text, s, -1) }

    @JvmStatic
    fun moveCursorDown(text: Editable) = move(text) { _, e -> lineMove(text, e, 1) }

    @JvmStatic
    fun extendSelectionLeft(text: Editable) = extend(text) { it - 1 }

    @JvmStatic
    fun extendSelectionRight(text: Editable) = extend(text) { it + 1 }

    @JvmStatic
    fun extendSelectionUp(text: Editable) = extend(text) { lineMove(text, it, -1) }

    @JvmStatic
    fun extendSelectionDown(text: Editable) = extend(text) { lineMove(text, it, 1) }

    private inline fun move(text: Editable, to: (Int, Int) -> Int) {
        val start = text.getSelectionStart()
        // Without a selection (-1) the text is left unchanged.
        if (start == -1) return
        text.updateIndex(to(start, text.getSelectionEnd()))
    }

    private inline fun extend(text: Editable, to: (Int) -> Int) {
        val start = text.getSelectionStart()
        if (start == -1) return
        val end = text.getSelectionEnd()
        val store = SpanStoreProvider.getSpanStore(text)
        // A caret, or a text with no stored flag, moves the end. Only a stored false moves the
        // start.
        val focusAtEnd = start == end || store[KEY_FOCUS_AT_END] != false
        val anchor = if (focusAtEnd) start else end
        val focus = to(if (focusAtEnd) end else start).coerceIn(0, text.length)
        // The flag flips when the focus crosses the anchor. For example, caret 5 extended left
        // gives 4..5 with the start as focus, and again gives 3..5.
        store[KEY_FOCUS_AT_END] = focus >= anchor
        text.updateIndices(minOf(anchor, focus), maxOf(anchor, focus))
    }

    /** The offset [lines] lines away from [index] at the same column, clamped to that line. */
    private fun lineMove(text: CharSequence, index: Int, lines: Int): Int {
        val lineStart = LineOffsetsKt.findLineStart(text, index)
        val column = index - lineStart
        val targetStart = if (lines < 0) {
            // Going up from the first line goes to offset 0.
            if (lineStart == 0) return 0
            LineOffsetsKt.findLineStart(text, lineStart - 1)
        } else {
            val lineEnd = LineOffsetsKt.findLineEnd(text, index)
            // Going down from a last line without a newline goes to the end of the text.
            if (lineEnd == text.length && text.getOrNull(lineEnd - 1) != '\n') return text.length
            lineEnd
        }
        val targetEnd = LineOffsetsKt.findLineEnd(text, targetStart)
        // The caret cannot land past the target line's newline, so column 5 moved onto the line
        // "xy\n" ends after "y".
        val lastColumn = if (targetEnd > targetStart && text.getOrNull(targetEnd - 1) == '\n') targetEnd - 1 else targetEnd
        return (targetStart + column).coerceAtMost(lastColumn)
    }
}
