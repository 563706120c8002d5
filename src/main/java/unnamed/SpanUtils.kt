package unnamed

import android.text.Spannable

/**
 * Span helpers.
 */
object SpanUtils {

    /** Sets the span over the whole text. */
    @JvmStatic
    fun setSpan(text: Spannable, span: Any, flags: Int) {
        // The span covers 0 to the text's current length.
        text.setSpan(span, 0, text.length, flags)
    }

    @JvmStatic
    fun spanAll(text: Spannable, span: Any, flags: Int) = setSpan(text, span, flags)

    /** Sets a copy of each highlight on every match of its pattern. */
    @JvmStatic
    fun spansOf(highlights: Collection<Highlight>, text: Spannable): List<SpanRange> {
        val spans = ArrayList<SpanRange>()
        for (h in highlights) {
            val m = h.pattern.matcher(text)
            // Each match gets its own copy, since one span object can hold only one range in a
            // Spannable.
            while (m.find()) spans += set(h, text, m.start(), m.end())
        }
        // The result is ordered by start across all highlights; the sort is stable for equal
        // starts.
        return spans.sortedBy { it.start() }
    }

    /** Same, but only inside the regions between each highlight's delimiters. */
    @JvmStatic
    fun spansOf(highlights: Map<Highlight, EndpointPair>, text: Spannable): List<SpanRange> {
        val spans = ArrayList<SpanRange>()
        for ((h, delimiter) in highlights) {
            val starts = delimiter.start.matcher(text)
            while (starts.find()) {
                // The region runs from the end of the start delimiter to the start of the end
                // delimiter. Without an end delimiter it runs to the end of the text and the
                // search stops.
                val regionStart = starts.end()
                val end = delimiter.end.find(text, regionStart)
                val regionEnd = end?.start() ?: text.length
                val m = h.pattern.matcher(text).region(regionStart, regionEnd)
                while (m.find()) spans += set(h, text, m.start(), m.end())
                if (end == null) break
                // The next start delimiter is searched only after this end delimiter, so regions
                // never overlap.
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
