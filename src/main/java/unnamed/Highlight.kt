package unnamed

import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan

/**
 * A syntax colour over one match of a highlighting rule. Highlights of one rule are equal; the
 * kind is the look (colour and weight), so a rule whose colour changed is told apart.
 */
class Highlight(
    val pattern: RegexRule,
    color: Int,
    val bold: Boolean = false,
    val flag: Boolean = false,
    val multiline: Boolean = false,
    val priority: Int = 0
) : ForegroundColorSpan(color) {

    /**
     * The copy equals this one, since it has the same pattern, but it is a distinct span object.
     */
    fun copy() = Highlight(pattern, foregroundColor, bold, flag, multiline, priority)

    /**
     * Colour 2 with bold gives 63. Int arithmetic wraps for ARGB colours; only equality of kinds
     * is used.
     */
    fun getKind() = foregroundColor * 31 + if (bold) 1 else 0

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        if (bold) textPaint.isFakeBoldText = true
    }

    /** Sets the span over start..end, unless a like one is there already. */
    fun applyTo(text: Spannable, start: Int, end: Int) {
        val same = text.getSpans(start, end, Highlight::class.java).any {
            // Looks for another equal span with the same look over exactly start..end. This span
            // is excluded, so it is always set again.
            it !== this && it == this && it.getKind() == getKind() && text.getSpanStart(it) == start && text.getSpanEnd(it) == end
        }
        if (!same) text.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Sets the span again over its range, so its look is redrawn. */
    fun applyTo(text: Spannable) {
        val start = text.getSpanStart(this)
        val end = text.getSpanEnd(this)
        // -1 means not attached, and then nothing is set.
        if (start != -1) applyTo(text, start, end)
    }

    fun removeFrom(text: Spannable) {
        text.removeSpan(this)
    }

    fun isAppliedTo(text: Spanned) = text.getSpanStart(this) != -1

    /** An attached highlight that edits have shrunk to nothing is set again. */
    fun needsApply(text: Spanned) = isAppliedTo(text) && text.getSpanStart(this) == text.getSpanEnd(this)

    override fun equals(other: Any?) = other is Highlight && other.pattern == pattern

    override fun hashCode() = pattern.hashCode()
}

/**
 * A highlight set on a text, as the highlighter walks them.
 */
class SpanRange(val span: Highlight, private val text: Spannable) {
    fun isAttached() = text.getSpanStart(span) != -1

    fun start() = text.getSpanStart(span)

    fun end() = text.getSpanEnd(span)

    /** Takes the span off the text when it lies outside the window start..end. */
    fun shift(start: Int, end: Int) {
        // Touching counts as outside: with the window 10..20, a span at 5..10 or 20..25 is
        // removed.
        if (isAttached() && (end() <= start || start() >= end)) text.removeSpan(span)
    }
}

object LogTags {
    @JvmStatic
    fun tag() = "Editor"
}
