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

    fun copy() = Highlight(pattern, foregroundColor, bold, flag, multiline, priority)

    fun getKind() = foregroundColor * 31 + if (bold) 1 else 0

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        if (bold) textPaint.isFakeBoldText = true
    }

    /** Sets the span over start..end, unless a like one is there already. */
    fun applyTo(text: Spannable, start: Int, end: Int) {
        val same = text.getSpans(start, end, Highlight::class.java).any {
            it !== this && it == this && it.getKind() == getKind() && text.getSpanStart(it) == start && text.getSpanEnd(it) == end
        }
        if (!same) text.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Sets the span again over its range, so its look is redrawn. */
    fun applyTo(text: Spannable) {
        val start = text.getSpanStart(this)
        val end = text.getSpanEnd(this)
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
        if (isAttached() && (end() <= start || start() >= end)) text.removeSpan(span)
    }
}

object SpanUtils {
    /** Sets a copy of each highlight on every match of its pattern. */
    @JvmStatic
    fun spansOf(highlights: Collection<Highlight>, text: Spannable): List<SpanRange> {
        val spans = ArrayList<SpanRange>()
        for (h in highlights) {
            val m = h.pattern.matcher(text)
            while (m.find()) spans += set(h, text, m.start(), m.end())
        }
        return spans.sortedBy { it.start() }
    }

    /** Same, but only inside the regions between each highlight's delimiters. */
    @JvmStatic
    fun spansOf(highlights: Map<Highlight, EndpointPair>, text: Spannable): List<SpanRange> {
        val spans = ArrayList<SpanRange>()
        for ((h, delimiter) in highlights) {
            val starts = delimiter.start.matcher(text)
            while (starts.find()) {
                val regionStart = starts.end()
                val end = delimiter.end.find(text, regionStart)
                val regionEnd = end?.start() ?: text.length
                val m = h.pattern.matcher(text).region(regionStart, regionEnd)
                while (m.find()) spans += set(h, text, m.start(), m.end())
                if (end == null) break
                starts.region(end.end(), text.length)
            }
        }
        return spans.sortedBy { it.start() }
    }

    private fun set(h: Highlight, text: Spannable, start: Int, end: Int) =
        SpanRange(h.copy().also { it.applyTo(text, start, end) }, text)

    @JvmStatic
    fun isOverlapping(start1: Int, end1: Int, start2: Int, end2: Int) = start1 < end2 && start2 < end1

    @JvmStatic
    fun <T> valuesOf(map: Map<*, T>): Collection<T> = map.values

    /** The first attached span of the start-ordered list that ends after the offset. */
    @JvmStatic
    fun spanAt(spans: Collection<SpanRange>, index: Int): SpanRange? =
        spans.firstOrNull { it.isAttached() && it.end() > index }
}

object LogTags {
    @JvmStatic
    fun tag() = "Editor"
}
