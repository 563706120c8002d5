package unnamed

import android.text.Spannable

/**
 * Span helpers.
 */
object SpanUtils {

    /** Sets the span over the whole text. */
    @JvmStatic
    fun setSpan(text: Spannable, span: Any, flags: Int) {
        text.setSpan(span, 0, text.length, flags)
    }

    @JvmStatic
    fun spanAll(text: Spannable, span: Any, flags: Int) = setSpan(text, span, flags)
}
