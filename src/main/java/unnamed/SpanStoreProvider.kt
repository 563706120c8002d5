package unnamed

import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import com.daltalin.text.span.NoCopySpan
import com.daltalin.text.span.SingletonSpan
import com.daltalin.text.span.Span

/**
 * A key → value store kept per text, as a span over the whole text.
 */
object SpanStoreProvider {
    class SpanStore : Span(), SingletonSpan, NoCopySpan {
        val values = HashMap<String, Any?>()

        override fun getKind(): Int = 7

        override fun toString(): String = "Span store"
    }

    /** The store of [text], attached to it on first use. */
    @JvmStatic
    fun getSpanStore(text: Spannable): MutableMap<String, Any?> =
        getStoreOrNull(text) ?: SpanStore().also { text.setSpan(it, 0, text.length, 0) }.values

    /** The store of [text], or null while it has none. */
    @JvmStatic
    fun getStoreOrNull(text: Spanned): MutableMap<String, Any?>? = text.getSpan(SpanStore::class.java)?.values
}
