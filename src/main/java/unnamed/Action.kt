package unnamed

import com.daltalin.text.Editable
import com.daltalin.text.Spannable
import com.daltalin.text.span.Span

/**
 * One undoable change of a text.
 */
sealed class Action {
    /**
     * This is taken when the action is built, not when it is applied.
     */
    open val timestamp: Long = System.currentTimeMillis()

    /** [what] moved from oStart..oEnd (−1 when it was not attached) to nStart..nEnd (−1 when removed). */
    class SpanAction(
        val text: Spannable,
        val what: Span,
        val oStart: Int,
        val oEnd: Int,
        val oFlags: Int,
        val nStart: Int,
        val nEnd: Int,
        val nFlags: Int
    ) : Action() {
        fun undo() = place(oStart, oEnd, oFlags)

        fun redo() = place(nStart, nEnd, nFlags)

        private fun place(start: Int, end: Int, flags: Int) {
            // A start of -1 means the span was not attached on that side, so undoing an added span
            // removes it.
            if (start == -1) {
                text.removeSpan(what)
            } else {
                text.setSpan(what, start, end, flags)
            }
        }
    }

    /** The text startLen..endLen replaced [removedText]. */
    class TextAction(val editable: Editable, val startLen: Int, val endLen: Int, val removedText: CharSequence) : Action() {
        /** The text the edit put in, read back when it is undone. */
        private var insertedText: CharSequence = ""

        fun undo() {
            // The inserted text is read before it is replaced, so redo can put it back. Redo
            // relies on undo having run, since insertedText is empty until then.
            insertedText = editable.substring(startLen, endLen)
            editable.replace(startLen, endLen, removedText)
        }

        fun redo() {
            // After undo, removedText occupies startLen up to startLen + removedText.length.
            editable.replace(startLen, startLen + removedText.length, insertedText)
        }
    }

    /** Changes made by one edit. */
    class Group(val actions: List<Action>) : Action() {
        /**
         * A group carries the latest time of its parts. An empty group takes the current time.
         */
        override val timestamp: Long = actions.maxOfOrNull { it.timestamp } ?: System.currentTimeMillis()
    }
}
