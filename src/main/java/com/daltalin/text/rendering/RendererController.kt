/*
 * Builds and maintains a tree of renderers that mirrors the block-span tree of a text. Attaching
 * resolves the text's rendering engine and tree span, registers this object as the tree's watcher,
 * and then builds renderers recursively below the root. The watcher callbacks then keep the
 * renderers in step as nodes are added or removed, line ranges move, and control or inline spans
 * change. Each node stores its renderer in its data map, and span nodes are also indexed in two
 * lookup maps. The queries renderersBetween and rendererAt refuse to run between the before-change
 * and after-change text callbacks.
 */
package com.daltalin.text.rendering

import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import com.daltalin.text.span.BlockSpan
import com.daltalin.text.span.ControlSpan
import com.daltalin.text.span.NoCopySpan
import com.daltalin.text.span.Span
import com.daltalin.text.span.TreeSpan
import unnamed.BlockRenderer
import unnamed.InlineSpan
import unnamed.RenderingLookup
import unnamed.ThreadUtils
import unnamed.LineOffsetsKt

class RendererController(val root: BlockRenderer) : Span(), TreeSpan.TreeWatcher, NoCopySpan {
    // Type id placed one step above the tree span's type id.
    override fun getKind(): Int =
        (((TreeSpan(BlockSpan::class.java).getKind() ushr 24) + 1) shl 24) or 7
    override fun equals(other: Any?) = this === other
    /**
     * Every instance hashes the same because toString is constant, which still agrees with the
     * identity-based equals.
     */
    override fun hashCode() = toString().hashCode()
    override fun toString() = "RendererController"

    /**
     * True from onBeforeTextChanged until onTextChanged2; while set, both lookup queries throw.
     */
    private var textChanging = false
    private lateinit var engine: RenderingEngine
    private lateinit var text: Spanned
    private lateinit var treeSpan: TreeSpan<BlockSpan>

    /**
     * Filled only for span nodes that have a span; spanByRenderer is its reverse and changes
     * together with it.
     */
    private val renderersBySpanId = HashMap<Int, Renderer>()
    private val spanByRenderer = HashMap<Renderer, BlockSpan>()

    val context get() = engine.getContext()

    override fun onAttached(text: Spannable, start: Int, end: Int, flags: Int, inclusive: Boolean) {
        // A second attach throws because engine is already set.
        if (::engine.isInitialized) {
            throw IllegalStateException("Already attached")
        }

        engine = RenderingLookup.getEngine(text)!!
        this.text = text
        treeSpan = TreeSpan.getOrCreate(text, BlockSpan::class.java)

        treeSpan.addWatcher(this)
        // Lets rendererOf on the root node return root, which onChildAdded needs when a child is
        // added directly under the root node.
        treeSpan.getRootNode().data[KEY_RENDERER] = root

        treeSpan.getRootNode().children.forEach { attachRenderers(root, it) }
    }

    /**
     * Span nodes get a renderer from their span and line nodes get a TextRenderer over their own
     * range. The renderer is registered before it is linked to its parent, and only
     * ContentRenderers receive renderers for their children.
     */
    private fun attachRenderers(renderer: Renderer, node: TreeSpan.Node) {
        val childRenderer = when (node) {
            is TreeSpan.SpanNode -> ((node.span as BlockSpan).createRenderer(context, text))
            is TreeSpan.LineNode -> {
                TextRenderer(context, text, node.start, node.end)
            }
            else -> throw AssertionError()
        }

        registerRenderer(node, childRenderer)

        // Only root's children list or a ContentRenderer's content list can take a child; any
        // other parent throws.
        if (renderer === root) {
            (renderer as BlockRenderer).children.add(childRenderer)
        } else if (renderer is ContentRenderer) {
            (renderer as ContentRenderer).content.add(childRenderer)
        } else {
            throw IllegalArgumentException("Unsupported renderer type ${childRenderer::class.java.simpleName}")
        }

        if (childRenderer is ContentRenderer) {
            node.children.forEach { attachRenderers(childRenderer, it) }
        }
    }

    override fun onRangeChanged(
        node: TreeSpan.Node, oldStart: Int, oldEnd: Int, newStart: Int, newEnd: Int
    ) {
        ThreadUtils.checkMainThread()
        if (node !is TreeSpan.LineNode) return

        fun onNodeChanged(node: TextRenderer, prev: TextRenderer?, next: TextRenderer?) {
            // When the length is unchanged, every renderer in the run shifts by the same amount.
            // For example, old 10..15 and new 13..18 give a diff of 3, so a renderer at 12..15
            // moves to 15..18. Otherwise later renderers in the run refresh themselves and the
            // first one takes the new range.
            if (oldEnd - oldStart == newEnd - newStart) {
                val diff = newStart - oldStart
                node.setRange(node.getStart() + diff, node.getEnd() + diff)
            } else if (prev != null) {
                node.refresh()
            } else {
                node.setRange(newStart, newEnd)
            }
        }

        rendererOf(node)?.iterateForward { renderer, prev, next ->
            onNodeChanged(renderer as TextRenderer, prev, next)
        }
    }

    override fun onSpanAdded(
        node: TreeSpan.Node, span: Span, start: Int, end: Int, flags: Int, inclusive: Boolean
    ) {
        ThreadUtils.checkMainThread()
        if (node !is TreeSpan.LineNode) return

        // Only control and inline spans change the layout of a line, so only they rebuild the
        // line's whole run and invalidate the context.
        if (span is ControlSpan || span is InlineSpan) {
            rendererOf(node)?.iterateForward { renderer, _, _ -> (renderer as TextRenderer).rebuild() }
            context.invalidate()
        }
    }

    override fun onSpanRemoved(
        node: TreeSpan.Node, span: Span, start: Int, end: Int, flags: Int, inclusive: Boolean
    ) {
        ThreadUtils.checkMainThread()
        if (node !is TreeSpan.LineNode) return

        if (span is ControlSpan || span is InlineSpan) {
            rendererOf(node)?.iterateForward { renderer, _, _ -> (renderer as TextRenderer).rebuild() }
            context.invalidate()
        }
    }

    override fun onSpanChanged(
        node: TreeSpan.Node,
        span: Span,
        oldStart: Int,
        oldEnd: Int,
        oldFlags: Int,
        newStart: Int,
        newEnd: Int,
        newFlags: Int,
        inclusive: Boolean
    ) {
        ThreadUtils.checkMainThread()
    }

    override fun onChildAdded(parent: TreeSpan.Node, child: TreeSpan.Node) {
        ThreadUtils.checkMainThread()
        // Throws if the parent node has no renderer stored.
        val parentRenderer = rendererOf(parent)!!
        // A renderer already stored on the child, such as one kept by onChildRemoved because its
        // span is still in the text, is reused without registering it again. Other node kinds are
        // ignored.
        val newRenderer = child.data[KEY_RENDERER] as Renderer? ?: when (child) {
            is TreeSpan.SpanNode -> (child.span as BlockSpan).createRenderer(context, text)
            is TreeSpan.LineNode -> TextRenderer(context, text, child.start, child.end)
            else -> return
        }.also { registerRenderer(child, it) }

        // A node right under the root goes among the root's children, in its place like any other.
        val siblings = when {
            parentRenderer === root -> root.children
            parentRenderer is ContentRenderer -> parentRenderer.content
            else -> return
        }

        // Uses the last renderer of the previous sibling's run, so the new renderer goes after any
        // split TextRenderers and not between them.
        val prevRenderer = child.previousSibling?.let { lastRendererInRun(it) }
        val nextRenderer = child.nextSibling?.let { rendererOf(it) }

        when {
            prevRenderer != null -> {
                siblings.linkAfter(prevRenderer, newRenderer)
            }
            nextRenderer != null -> {
                siblings.insertBefore(nextRenderer, newRenderer)
            }
            else -> {
                siblings.add(newRenderer)
            }
        }
    }

    override fun onChildRemoved(parent: TreeSpan.Node, child: TreeSpan.Node) {
        ThreadUtils.checkMainThread()
        val oldRenderer = rendererOf(child) ?: return

        oldRenderer.iterateForward { renderer, previous, _ ->
            renderer.parent?.let { it.children.remove(renderer) }
            // Unregisters only once per run, and only when the span has left the text. A span node
            // that is merely moved keeps its renderer in its data, ready for onChildAdded.
            if (previous == null && child is TreeSpan.SpanNode && !text.hasSpan(child.span)) {
                unregisterRenderer(child, renderer)
            }
        }
    }

    override fun onBeforeTextChanged(node: TreeSpan.Node, start: Int, before: Int, after: Int) {
        ThreadUtils.checkMainThread()
        textChanging = true
    }

    override fun onTextChanged2(node: TreeSpan.Node, start: Int, before: Int, after: Int) {
        // Cleared before the node-type check, so a change on any node type resets the flag.
        textChanging = false
        if (node !is TreeSpan.LineNode) return

        rendererOf(node)?.iterateForward { renderer, _, _ ->
            (renderer as TextRenderer).rebuild()
        }
    }

    /**
     * Returns null for renderers that have no span, such as TextRenderers.
     */
    fun spanOf(renderer: Renderer): BlockSpan? {
        ThreadUtils.checkMainThread()
        return spanByRenderer[renderer]
    }

    fun renderersBetween(start: Int, end: Int): List<Renderer> {
        ThreadUtils.checkMainThread()
        if (textChanging) {
            throw IllegalStateException("Can't be called during a text change")
        }

        LineOffsetsKt.checkRange(text, start, end)
        val result = ArrayList<Renderer>()
        fun traverseNode(node: TreeSpan.Node) {
            val renderer = rendererOf(node)
            // Descends through the root and ContentRenderers. It stops at the first overlapping
            // line node or leaf renderer and collects its run, and TextRenderers in that run are
            // filtered by their own ranges.
            if (isInRegion(node.start, node.end, start, end) &&
                (node is TreeSpan.LineNode || renderer !is ContentRenderer && renderer !== root)
            ) {
                rendererOf(node)?.iterateForward { current, _, _ ->
                    if (current !is TextRenderer || isInRegion(current.getStart(), current.getEnd(), start, end)) {
                        result.add(current)
                    }
                }
                return
            }

            node.children.forEach { traverseNode(it) }
        }

        traverseNode(treeSpan.getRootNode())
        return result
    }

    fun rendererAt(idx: Int): Renderer {
        ThreadUtils.checkMainThread()
        if (textChanging) {
            throw IllegalStateException("Can't be called during a text change")
        }
        val len = text.length
        // idx may equal the length, which selects the end of the text.
        if (idx !in 0..len) {
            throw IndexOutOfBoundsException("$idx out of bounds of 0..${text.length}")
        }

        // Searches the children of content renderers first, so the deepest matching node wins over
        // its ancestors.
        fun findNode(node: TreeSpan.Node): TreeSpan.Node? {
            rendererOf(node).let { renderer ->
                if (renderer is ContentRenderer || renderer === root) {
                    node.children.forEach {
                        findNode(it)?.let { return it }
                    }
                }
            }

            return when {
                node.start <= idx && node.end > idx -> node
                // At the end of the text, an empty node starting there matches.
                idx == text.length && idx == node.start -> node
                // A node ending at the end of the text matches unless the text ends in a newline.
                // For "ab", index 2 matches node 0..2; for "ab\n", index 3 does not match node
                // 0..3.
                idx == node.end && idx == text.length && text.getOrNull(idx - 1) != '\n' -> node
                else -> null
            }
        }

        // The last renderer of the run is returned whatever its range, so the loop never falls
        // through to the throw.
        rendererOf(findNode(treeSpan.getRootNode())!!)?.iterateForward { renderer, _, next ->
            if (next == null) return renderer
            renderer as TextRenderer
            if (renderer.getStart() <= idx && renderer.getEnd() > idx) return renderer
        }
        throw AssertionError()
    }

    private fun registerRenderer(node: TreeSpan.Node, renderer: Renderer) {
        node.data[KEY_RENDERER] = renderer
        if (node !is TreeSpan.SpanNode) return

        val span = node.span ?: return

        // Two renderers for one span id throw, as does a renderer already mapped to a span.
        if (renderersBySpanId.put(span.spanId, renderer) != null) {
            throw IllegalStateException("$span already has a renderer")
        }
        if (spanByRenderer.put(renderer, span as BlockSpan) != null) {
            throw AssertionError()
        }
    }

    private fun unregisterRenderer(node: TreeSpan.Node, oldRenderer: Renderer) {
        if (node.data.remove(KEY_RENDERER) == null) {
            throw AssertionError()
        }
        // TextRenderers were never put in the maps, so only the node data is cleared for them.
        if(oldRenderer is TextRenderer){
            return
        }
        val span = (node as TreeSpan.SpanNode).span
        if (renderersBySpanId.remove(span.spanId) == null) {
            throw AssertionError()
        }
        if (spanByRenderer.remove(oldRenderer) == null) {
            throw AssertionError()
        }
    }

    /**
     * Walks forward while the next sibling is a TextRenderer whose parent text renderer is the
     * starting renderer. For example, A followed by A1 and A2 (both from A) and then B returns A2.
     */
    private fun lastRendererInRun(node: TreeSpan.Node): Renderer? {
        var lastRenderer = rendererOf(node) ?: return null

        if (lastRenderer !is TextRenderer) {
            return lastRenderer
        }

        val source = lastRenderer
        while (lastRenderer is TextRenderer && lastRenderer.nextSibling.let { it is TextRenderer && it.getParentTextRenderer() == source }) {
            lastRenderer = lastRenderer.nextSibling as Renderer
        }

        return lastRenderer
    }

    private fun rendererOf(node: TreeSpan.Node) =
        node.data[KEY_RENDERER] as Renderer?

    /**
     * Calls [action] for this renderer and, if it is a [TextRenderer], for each following
     * [TextRenderer] whose source is this renderer, passing the previous and next ones of the run.
     */
    private inline fun Renderer.iterateForward(
        action: (renderer: Renderer, previous: TextRenderer?, next: TextRenderer?) -> Unit
    ) {
        var next = nextInRun(this, this)
        action(this, null, next)
        // A renderer that is not a TextRenderer has no run, so it gets a single call.
        var previous = this as? TextRenderer ?: return
        while (next != null) {
            val current: TextRenderer = next
            next = nextInRun(current, this)
            action(current, previous, next)
            previous = current
        }
    }

    /**
     * Compares against the run's source and not the current renderer, so every split part is
     * linked to the first renderer.
     */
    private inline fun nextInRun(renderer: Renderer, source: Renderer): TextRenderer? =
        if ((renderer.nextSibling as? TextRenderer)?.getParentTextRenderer() == source) renderer.nextSibling as TextRenderer else null

    /**
     * True if the item's start lies in [start, end), the range's start lies inside the item, or
     * the starts or the ends are equal. For example, item 5..10 with range 8..12 is true; item
     * 12..15 with range 8..12 is false.
     */
    private inline fun isInRegion(itemStart: Int, itemEnd: Int, start: Int, end: Int) =
        start <= itemStart && end > itemStart || itemStart <= start && itemEnd > start ||
                itemStart == start || itemEnd == end

    fun isTextChanging(): Boolean {
        return this.textChanging
    }

    companion object {
        /**
         * The data-map key under which every node stores its renderer.
         */
        private const val KEY_RENDERER = "com.daltalin.text.key.renderer"
    }
}
