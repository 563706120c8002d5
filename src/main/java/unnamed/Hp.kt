/*
 * Every edit goes through replace: insert is replace over an empty range, and delete is replace
 * with empty text. The characters change first, then each existing span's range is adjusted, then
 * spans carried by the inserted text are added; the engine's cause marks that span phase.
 */
package unnamed

import com.daltalin.text.Editable
import com.daltalin.text.SpanEngine
import com.daltalin.text.Spanned
import com.daltalin.text.span.InputFilter
import com.daltalin.text.span.Span
import com.daltalin.text.span.TextWatcher
import unnamed.LineOffsetsKt.checkRange

/**
 * The engine's editable text: the characters in a StringBuilder, the spans in a [SpanEngine].
 * An edit runs the [InputFilter]s, tells the [TextWatcher]s before, on and after the change, and
 * moves or drops the spans as their flags say ([adjustRangeForEdit]).
 */
class Hp(source: CharSequence) : Editable {
    private val content = StringBuilder()
    private val engine = SpanEngine(this)

    /**
     * A Spanned source brings its spans at the same offsets; any other text starts with none.
     */
    init {
        content.append(source)
        if (source is Spanned) {
            copySpansBetween(source, 0, source.length, this, 0)
        }
    }

    override val length: Int
        get() = content.length

    override fun get(index: Int): Char = content[index]

    /**
     * The copy is a new Hp over the substring, with the spans of startIndex..endIndex copied in
     * starting at offset 0.
     */
    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        val sub = Hp(content.substring(startIndex, endIndex))
        copySpansBetween(this, startIndex, endIndex, sub, 0)
        return sub
    }

    override fun toString(): String = content.toString()

    override fun insert(index: Int, text: CharSequence): Editable = replace(index, index, text)

    override fun delete(i: Int, i2: Int): Editable = replace(i, i2, "")

    override fun replace(i: Int, i2: Int, charSequence: CharSequence): Editable {
        // The range is checked before any filter or watcher runs.
        checkRange(this, i, i2)
        var source = charSequence
        // Filters run in turn, each on the previous one's output; a null result keeps the text as
        // it was.
        for (filter in getSpans(0, length, InputFilter::class.java)) {
            source = filter.filter(source, 0, source.length, this, i, i2) ?: source
        }
        val oldLength = i2 - i
        val newLength = source.length
        // The watcher list is taken once, so the same watchers hear all three calls.
        val watchers = getSpans(0, length, TextWatcher::class.java)
        for (watcher in watchers) {
            watcher.beforeTextChanged(this, i, oldLength, newLength)
        }
        content.replace(i, i2, source.toString())
        // The content is already replaced, so length + oldLength - newLength is the old length:
        // replacing 2..5 of 10 characters with "ab" leaves 9, and 9 + 3 - 2 = 10. Spans are
        // snapshotted at their old offsets because the loop below moves them.
        val entries = getSpansInRange(0, length + oldLength - newLength, Any::class.java)
            .map { arrayOf(it.span, it.start, it.end, it.flags) }
        engine.cause = SpanEngine.CAUSE_EDIT
        try {
            for ((span, start, end, flags) in entries) {
                span as Span
                if (!engine.containsSpan(span)) continue
                // A null range means the edit removed the span; otherwise the span is set again
                // only if a bound moved, with last + 1 as the exclusive end.
                val range = adjustRangeForEdit(start as Int, end as Int, flags as Int, this, i, oldLength, newLength)
                when {
                    range == null -> engine.detachSpan(span)
                    range.first != start || range.last + 1 != end ->
                        engine.setSpan(span, range.first, range.last + 1, flags)
                }
            }
            // Spans of the inserted text are copied after the adjustment, so they are not shifted
            // a second time.
            if (source is Spanned) {
                copySpansBetween(source, 0, newLength, this, i)
            }
        } finally {
            engine.cause = -1
        }
        // Every onTextChanged runs before any afterTextChanged.
        for (watcher in watchers) {
            watcher.onTextChanged(this, i, oldLength, newLength)
        }
        for (watcher in watchers) {
            watcher.afterTextChanged(this)
        }
        return this
    }

    override fun <T> getSpans(start: Int, end: Int, type: Class<T>): List<T> = engine.findSpans(start, end, type)

    override fun <T> getSpan(start: Int, end: Int, type: Class<T>): T? = engine.getFirstSpan(start, end, type)

    override fun getSpanFor(span: Any): SpanEntry? = engine.getSpanData(span)

    override fun hasSpan(span: Any): Boolean = engine.containsSpan(span)

    override fun getSpanIterator(type: Class<out Any>): Iterator<SpanEntry> = engine.getSpanDataIterator(type)

    override fun getSpansInRange(start: Int, end: Int, type: Class<out Any>): List<SpanEntry> =
        engine.getSpanDataInRange(start, end, type)

    override fun getSpanFlags(span: Any): Int = engine.getSpanFlags(span)

    override fun getSpanStart(tag: Any): Int = engine.getSpanStart(tag)

    override fun getSpanEnd(tag: Any): Int = engine.getSpanEnd(tag)

    override fun substring(start: Int, end: Int): String = content.substring(start, end)

    override fun removeSpan(span: Span) {
        engine.detachSpan(span)
    }

    override fun setSpan(span: Span, start: Int, end: Int, flags: Int) {
        engine.setSpan(span, start, end, flags)
    }
}
