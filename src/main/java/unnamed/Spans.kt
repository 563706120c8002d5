package unnamed

import com.daltalin.text.Spanned
import com.daltalin.text.rendering.Renderer
import com.daltalin.text.span.NoCopySpan
import com.daltalin.text.span.Span

/**
 * A span whose range is drawn by a renderer of its own, as one inline object.
 */
abstract class InlineSpan : Span() {
    abstract fun createRenderer(context: PaintProvider, text: Spanned): Renderer
}

/**
 * An empty span that only marks a position; it moves with the text around it.
 */
class PlaceholderSpan : Span(), NoCopySpan {
    override fun getKind(): Int = 4
}

/**
 * Marks the spans whose adding, moving and removing the undo manager records.
 */
interface UndoableSpan

/**
 * Called when the text under it is tapped.
 */
interface TapActionSpan {
    fun onTap()
}

/**
 * Marks the fields a renderer caches between layouts.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class CachedField
