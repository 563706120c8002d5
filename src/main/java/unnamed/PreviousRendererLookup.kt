package unnamed

import com.daltalin.text.rendering.Renderer

/**
 * Returns the renderer before [renderer]: the last child of its previous sibling, else its
 * previous sibling, else its parent.
 */
object PreviousRendererLookup {

    /**
     * A container previous sibling yields its last direct child; with no previous sibling, the
     * parent comes next.
     */
    operator fun invoke(renderer: Renderer): Renderer? =
        (renderer.previousSibling as? BlockRenderer)?.children?.lastOrNull()
            ?: renderer.previousSibling
            ?: renderer.parent
}
