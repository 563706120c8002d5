package unnamed

import com.daltalin.text.rendering.Renderer

/**
 * Returns the renderer that follows [renderer]: its first child, else its next sibling, else
 * the one following its parent.
 *
 * @param skipChildren `true` for not checking for children
 */
object NextRendererLookup {

    /**
     * Climbing to the parent sets skipChildren, so its children are not visited again; the walk
     * ends with null past the last renderer.
     */
    operator fun invoke(renderer: Renderer, skipChildren: Boolean = false): Renderer? =
        (if (skipChildren) null else (renderer as? BlockRenderer)?.children?.firstOrNull())
            ?: renderer.nextSibling
            ?: renderer.parent?.let { invoke(it, skipChildren = true) }
}
