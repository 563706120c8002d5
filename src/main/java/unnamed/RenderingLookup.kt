package unnamed

import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import com.daltalin.text.rendering.RenderingEngine

/**
 * Finds the engine that renders a text: the engine is attached to its text as a span.
 */
object RenderingLookup {
    @JvmStatic
    fun getEngine(text: CharSequence): RenderingEngine? = (text as? Spanned)?.getSpan(RenderingEngine::class.java)

    /** Attaches [engine] to [text], or detaches the text's engine when it is null. */
    @JvmStatic
    fun setEngine(text: Spannable, engine: RenderingEngine?) {
        if (engine == null) {
            // Detaching a text that has no engine does nothing.
            getEngine(text)?.let { text.removeSpan(it) }
        } else {
            // The span covers the whole text, from 0 to its current length.
            text.setSpan(engine, 0, text.length, 0)
        }
    }
}
