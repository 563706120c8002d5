package com.daltalin.text

import com.daltalin.text.span.Span
import com.daltalin.text.span.SpanWatcher
import unnamed.SpanEntry
import unnamed.LineOffsetsKt.checkRange

/**
 * The span store of one text ([owner]): keeps the spans in a [SpanRegistry] and tells each span
 * (onAttached/onRangeChanged/onDetached) and the owner's [SpanWatcher]s of every change.
 */
class SpanEngine(private val owner: Spannable) : SpanRegistry.SpanRegistryListener {
    private val registry = SpanRegistry().also { it.setListener(this) }

    /** Set to [CAUSE_EDIT] while the owner moves spans for an edit of its text. */
    var cause = -1

    fun getSpanDataIterator(type: Class<*>): Iterator<SpanEntry> =
        registry.iterateSpanData(type).asSequence().filter { type.isInstance(it.getSpan()) }.toList().iterator()

    fun getSpanStart(span: Any): Int = (span as? Span)?.let { registry.getStart(it) } ?: -1

    fun getSpanEnd(span: Any): Int = (span as? Span)?.let { registry.getEnd(it) } ?: -1

    fun getSpanFlags(span: Any): Int = (span as? Span)?.let { registry.getFlags(it) } ?: 0

    @Suppress("UNCHECKED_CAST")
    fun <T> findSpans(start: Int, end: Int, type: Class<T>): List<T> =
        registry.getSpanData(start, end, type).map { it.getSpan() as T }.toList()

    fun containsSpan(span: Any): Boolean = span is Span && registry.hasData(span)

    fun getSpanDataInRange(start: Int, end: Int, type: Class<*>): List<SpanEntry> =
        registry.getSpanData(start, end, type).toList()

    /** Flags 0 take the span's own kind; a kind without a span type is exclusive at both ends. */
    fun setSpan(span: Span, start: Int, end: Int, flags: Int) {
        checkRange(owner, start, end)
        var f = if (flags == 0) span.getKind() else flags
        if (f and 0xf == 0) {
            f = f or 3
        }
        registry.setSpanData(span, start, end, f, cause)
    }

    fun detachSpan(span: Span) = registry.removeSpan(span, cause)

    fun getSpanData(span: Any): SpanEntry? = (span as? Span)?.let { registry.findSpanData(it) }

    fun <T> getFirstSpan(start: Int, end: Int, type: Class<T>): T? = findSpans(start, end, type).firstOrNull()

    private fun watchers(): List<SpanWatcher> = findSpans(0, owner.length, SpanWatcher::class.java)

    override fun onSpanDataChanged(data: SpanRegistry.SpanData, cause: Int) {
        val span = data.getSpan()
        val modified = cause == CAUSE_EDIT
        if (data.getOldStart() == -1) {
            span.onAttached(owner, data.getStart(), data.getEnd(), data.getFlags(), modified)
            for (watcher in watchers()) {
                watcher.onSpanAdded(owner, span, data.getStart(), data.getEnd(), data.getFlags(), modified)
            }
        } else {
            span.onRangeChanged(owner, data.getOldStart(), data.getOldEnd(), data.getOldFlags(), data.getStart(), data.getEnd(), data.getFlags(), modified)
            for (watcher in watchers()) {
                watcher.onSpanChanged(owner, span, data.getOldStart(), data.getOldEnd(), data.getOldFlags(), data.getStart(), data.getEnd(), data.getFlags(), modified)
            }
        }
    }

    override fun onSpanRemoved(span: Span, start: Int, end: Int, flags: Int, cause: Int) {
        val modified = cause == CAUSE_EDIT
        span.onDetached(owner, start, end, flags, modified)
        for (watcher in watchers()) {
            watcher.onSpanRemoved(owner, span, start, end, flags, modified)
        }
    }

    companion object {
        const val CAUSE_EDIT = 1
    }
}
