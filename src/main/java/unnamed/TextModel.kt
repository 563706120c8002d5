package unnamed

import com.daltalin.text.SpanRegistry

/** The entry of a span in a text. */
typealias SpanData = SpanEntry

/** A read-only text with spans. */
typealias TextBuffer = SpannableText

/** The entries of a registry whose span is a [type]. */
class TypedSpanDataSequence(private val registry: SpanRegistry, private val type: Class<*>) : Sequence<SpanRegistry.SpanData> {
    /**
     * Only entries whose span is an instance of [type] pass, whatever iterateSpanData(type)
     * yields. Each iterator() call starts a fresh walk.
     */
    override fun iterator(): Iterator<SpanRegistry.SpanData> =
        registry.iterateSpanData(type).asSequence().filter { type.isInstance(it.getSpan()) }.iterator()
}

/** The same walk, used where the spans themselves are wanted. */
class TypedSpanSequence(private val registry: SpanRegistry, private val type: Class<*>) : Sequence<SpanRegistry.SpanData> {
    /**
     * Yields the same SpanData entries as TypedSpanDataSequence, not the spans themselves.
     */
    override fun iterator(): Iterator<SpanRegistry.SpanData> = TypedSpanDataSequence(registry, type).iterator()
}
