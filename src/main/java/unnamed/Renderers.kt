package unnamed

import android.graphics.Canvas
import android.view.View
import com.daltalin.text.rendering.Renderer
import com.daltalin.text.rendering.TextRenderer

/**
 * A renderer with child renderers. A child added to [children] gets this renderer as its parent,
 * and loses it when removed.
 */
abstract class BlockRenderer(context: PaintProvider?) : Renderer(context) {
    /**
     * Adding a child sets this block as its parent.
     */
    val children: NodeList<Renderer> = object : NodeList<Renderer>() {
        override fun onAdded(element: Renderer) {
            element.setParentRenderer(this@BlockRenderer)
        }

        override fun onRemoved(element: Renderer) {
            // A child already moved to another block keeps its new parent; only a parent that is
            // still this block is cleared.
            if (element.parent === this@BlockRenderer) {
                element.setParentRenderer(null)
            }
        }
    }
}

/**
 * Lays out its children one below the other, each as wide as the container. Children may add or
 * remove siblings while they are measured (text lines reflowing), so the walk follows the links.
 */
open class FlowContainer(context: PaintProvider?) : BlockRenderer(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int, timeoutNs: Long): Boolean {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        // A bounded width, EXACTLY included, reaches children as AT_MOST, so they may be narrower
        // than the container. UNSPECIFIED passes through as it is.
        val childWidthSpec = if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.UNSPECIFIED)
        } else {
            View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.AT_MOST)
        }
        // Height is never limited for a child, because the container's height is the sum of its
        // children's heights.
        val childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var budget = timeoutNs
        var complete = true
        var child = children.firstOrNull()
        // A child is measured again when it needs layout or its width spec changed.
        while (child != null) {
            // Children that are laid out and still have the same width spec keep their last
            // measure.
            if (child.needsLayout() || child.lastWidthSpec != childWidthSpec) {
                // The budget is checked only before a measure, so one child may overrun it. With 1
                // ms left, a child taking 3 ms leaves -2 ms, and the walk stops at the next child
                // that needs measuring. False tells the caller the pass is unfinished.
                if (budget <= 0) {
                    complete = false
                    break
                }
                val t = ThreadUtils.nanoTime()
                child.measure(childWidthSpec, childHeightSpec, budget)
                budget -= ThreadUtils.nanoTime() - t
            }
            // The sibling is read after measuring, because measuring may have added or removed
            // siblings.
            child = child.nextSibling
        }
        var width = 0
        var height = 0
        // Children left unmeasured by an early stop count with their previous measured size.
        for (c in children) {
            width = maxOf(width, c.measuredWidth)
            height += c.measuredHeight
        }
        setMeasuredDimension(resolveMeasuredSize(widthMeasureSpec, width), resolveMeasuredSize(heightMeasureSpec, height))
        return complete
    }

    override fun onLayout() {
        var y = getY()
        var child = children.firstOrNull()
        while (child != null) {
            // Nothing past the first child that still needs layout is placed, because its height
            // decides where the later children go.
            if (child.needsLayout()) break
            // Each child is at least as wide as the container.
            child.layout(getX(), y, maxOf(getWidth(), child.measuredWidth), child.measuredHeight)
            y += child.getHeight()
            child = child.nextSibling
        }
    }

    /**
     * The container draws nothing itself.
     */
    override fun onDraw(canvas: Canvas) = kotlin.Unit
}

/**
 * The root of the renderer tree, placed absolutely by its [LayoutPass].
 */
class RootRenderer(context: PaintProvider) : FlowContainer(context) {
    fun setLayoutPass(pass: LayoutPass) {
        positioning = pass
    }

    /** Lays out the root where its layout pass places it, then its children. */
    fun layout() = layoutAbsolute()

    /** The engine draws each renderer of the tree itself. */
    override fun drawsForeground(): Boolean = false
}

/**
 * Where a renderer's box sits.
 */
interface Positioning {
    fun getX(): Int
    fun getY(): Int
}

/**
 * In the flow: the parent's layout sets the offset.
 */
class StaticPositioning(val host: PaintProvider?) : Positioning {
    private var x = 0
    private var y = 0

    fun setOffset(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    override fun getX(): Int = x
    override fun getY(): Int = y
}

/**
 * In the flow, shifted by an offset.
 */
class RelativePositioning(private val dx: Int = 0, private val dy: Int = 0) : Positioning {
    private var x = 0
    private var y = 0

    fun setOffset(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    override fun getX(): Int = x + dx
    override fun getY(): Int = y + dy
}

/**
 * Absolute positioning at a fixed point of the content.
 */
class LayoutPass @JvmOverloads constructor(val context: PaintProvider, private val x: Int = 0, private val y: Int = 0) : Positioning {
    override fun getX(): Int = x
    override fun getY(): Int = y
}

/**
 * Orders hit-test candidates: the deepest renderer first, so the innermost box gets the event.
 */
class RendererFilter : Comparator<Renderer> {
    /**
     * The arguments are reversed so that greater depth sorts first: depths 3 and 1 give a negative
     * result.
     */
    override fun compare(o1: Renderer, o2: Renderer): Int = depth(o2).compareTo(depth(o1))

    /**
     * The depth is the number of ancestors, so the root has depth 0.
     */
    private fun depth(renderer: Renderer): Int {
        var depth = 0
        var parent = renderer.parent
        while (parent != null) {
            depth++
            parent = parent.parent
        }
        return depth
    }
}

/**
 * Marks the other lines of a renderer's paragraph as needing layout, since their line breaks
 * may move, and asks for a layout pass.
 */
object LayoutRequester {
    @JvmStatic
    fun requestLayout(renderer: TextRenderer) {
        val first = renderer.getParentTextRenderer() ?: renderer
        var line: Renderer? = first
        // A paragraph's lines are taken as consecutive siblings starting at its first line. The
        // walk stops at the first sibling that is not a TextRenderer or belongs to another
        // paragraph.
        while (line is TextRenderer && (line === first || line.getParentTextRenderer() === first)) {
            // The renderer that asked is not marked here.
            if (line !== renderer) {
                line.layoutPass++
                line.laidOut = false
            }
            line = line.nextSibling
        }
        renderer.getParentRenderer()?.requestLayout()
    }
}
