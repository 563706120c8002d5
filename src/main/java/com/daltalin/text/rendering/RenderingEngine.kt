package com.daltalin.text.rendering

import android.graphics.Canvas
import android.text.TextPaint
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller

import com.daltalin.text.Editable
import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import com.daltalin.text.span.BlockSpan
import com.daltalin.text.span.CanvasSpan
import com.daltalin.text.span.ContextSpan
import com.daltalin.text.span.KeyEventSpan
import com.daltalin.text.span.SingletonSpan
import com.daltalin.text.span.Span
import com.daltalin.text.span.SpanWatcher
import com.daltalin.text.span.TextWatcher
import com.daltalin.text.span.TouchEventSpan

import java.io.Closeable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

import org.apache.commons.collections4.list.CursorableLinkedList

import unnamed.LineOffsetsKt
import unnamed.LayoutPass
import unnamed.PaintProvider
import unnamed.BlockRenderer
import unnamed.RendererFilter
import unnamed.RenderingLookup
import unnamed.RootRenderer
import unnamed.DensityUtils
import unnamed.ThreadUtils

class RenderingEngine(private val host: RenderingHost, private val text: Spannable) : Span(), SingletonSpan, SpanWatcher, TextWatcher, Closeable {
    private val context: PaintProvider
    private val attachedTexts = ArrayList<Spannable>()
    private val priority: Int = 7
    private val rootRenderer: RootRenderer
    private val drawnRenderers = LinkedList<Renderer>()
    private var lineCount: Int
    private var contentWidth: Int = 0
    private var unbounded: Boolean = true
    private var contentHeight: Int = 0
    private val attributes = HashMap<String, Any>()
    private var paddingLeft: Int = 0
    private var paddingTop: Int = 0
    private var paddingRight: Int = 0
    private var paddingBottom: Int = 0
    private val textWatchers = CursorableLinkedList<WeakReference<TextWatcher>>()
    private val spanWatchers = CursorableLinkedList<WeakReference<SpanWatcher>>()
    private val layoutPending = AtomicBoolean(false)
    private val scroller: Scroller
    private val touchTracker: TouchTracker
    private val gestureDetector: GestureDetector
    private val scrollStep: Int

    //  Focused renderer that receives key events.
    private var focusedRenderer: Renderer? = null
    var focused = false
        set(newValue) {
            // Setting the same value again is ignored, which avoids a redundant layout.
            if (field == newValue) {
                return
            }

            field = newValue
            postLayout()
        }
    private var layoutPasses = 0
    private var closed = false

    init {
        ThreadUtils.assertMainThread()

        //  Initializing the context.
        context = EngineRendererContext(this)

        //  Creating the root renderer.
        rootRenderer = RootRenderer(context)
        // The root needs a layout pass before attach binds text to it and before the first
        // layoutRoot.
        rootRenderer.setLayoutPass(LayoutPass(rootRenderer.getContext()))
        lineCount = LineOffsetsKt.lineCount(text)

        //  Attaching the text and its children to the rendering engine.
        attach(text, rootRenderer)
        //  Calling makeVisible on the last renderer.
        rootRenderer.children.lastOrNull()?.makeVisible()
        layoutRoot()

        // The Scroller and gesture detector are created after the first layout. Nothing in that
        // layout may touch them.
        scroller = Scroller(context)
        touchTracker = TouchTracker()
        //  Initializing the gesture detector responsible to handle fling scroll events.
        gestureDetector = GestureDetector(context, FlingListener())

        //  20 dp scrolling steps using the d-pad
        scrollStep = DensityUtils.dpToPx(context, 20).toInt()
    }

    override fun getKind(): Int {
        return priority
    }
    override fun close() {
        //  Marks the engine closed and detaches the main text.
        closed = true
        detachText(text)
    }
    /**
     * Identity equality is used, while the hash is the constant hash of "RenderingEngine". These
     * agree, since equal means the same object.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }
    override fun hashCode(): Int {
        return toString().hashCode()
    }

    override fun toString(): String {
        return "RenderingEngine"
    }

    /**
     * Called when text is added to, or removed from, a range of the text.
     *
     * @param text  The text being modified.
     * @param start The start offset of the modification region.
     * @param before The number of characters in the modified region before modification.
     * @param after The number of characters in the modified region after modification.
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        if (!ThreadUtils.isMainThread())
            throw IllegalStateException("Only modify the text from the main thread")

        // Newlines are counted in the inserted range [start, start + after). The removed newlines
        // were already subtracted in beforeTextChanged, so lineCount stays in step only when both
        // callbacks fire for each edit.
        val end = start + after
        for (i in start until end) {
            if (text[i] == '\n') {
                ++lineCount
            }
        }

        // Watchers are held weakly; a cleared reference is pruned while iterating.
        // CursorableLinkedList keeps iterator removal valid here.
        var iterator = textWatchers.listIterator()
        while (iterator.hasNext()) {
            val watcher = iterator.next()
            val watcherRef = watcher.get()
            if (watcherRef == null) {
                iterator.remove()
                continue
            }

            watcherRef.onTextChanged(text, start, before, after)
        }
    }

    /**
     * Notifies the text watchers after the text has changed and invalidates the view.
     *
     * @param text The changed text.
     */
    override fun afterTextChanged(text: Editable) {
        if (!ThreadUtils.isMainThread())
            throw IllegalStateException("Only modify the text from the main thread")

        var iterator = textWatchers.listIterator()
        while (iterator.hasNext()) {
            val watcher = iterator.next()
            val watcherRef = watcher.get()
            if (watcherRef == null) {
                iterator.remove()
                continue
            }

            watcherRef.afterTextChanged(text)
        }
        invalidateView()
    }
    /**
     * Notifies the span watchers that a span was added and invalidates the view.
     *
     * @param text Text from where this method is called.
     * @param span The added span.
     */
    override fun onSpanAdded(text: Spannable, span: Span, spanStart: Int, spanEnd: Int, spanFlags: Int, overlapping: Boolean) {
        if (!ThreadUtils.isMainThread())
            throw IllegalStateException("Only modify the text from the main thread")

        //  The renderers will discover this span from the context.
        if (span is ContextSpan) {
            span.onAttached(context!!, text, getTextPaint())
        }

        val iterator = spanWatchers.listIterator()
        while (iterator.hasNext()) {
            val watcher = iterator.next()
            val watcherRef = watcher.get()
            if (watcherRef == null) {
                iterator.remove()
                continue
            }

            watcherRef.onSpanAdded(text, span, spanStart, spanEnd, spanFlags, overlapping)
        }
        invalidateView()
    }
    /**
     * Notifies the span watchers that a span was removed and invalidates the view.
     *
     * @param text Text from where this method is called.
     * @param span The removed span.
     */
    override fun onSpanRemoved(text: Spannable, span: Span, spanStart: Int, spanEnd: Int, spanFlags: Int, overlapping: Boolean) {
        if (!ThreadUtils.isMainThread())
            throw IllegalStateException("Only modify the text from the main thread")

        val iterator = spanWatchers.listIterator()
        while (iterator.hasNext()) {
            val watcher = iterator.next()
            val watcherRef = watcher.get()
            if (watcherRef == null) {
                iterator.remove()
                continue
            }

            watcherRef.onSpanRemoved(text, span, spanStart, spanEnd, spanFlags, overlapping)
        }
        invalidateView()
    }
    /**
     * Notifies the span watchers that a span was changed and invalidates the view.
     *
     * @param text Text from where this method is called.
     * @param span The changed span.
     */
    override fun onSpanChanged(text: Spannable, span: Span, spanStart: Int, spanEnd: Int, spanFlags: Int, newStart: Int, newEnd: Int, newFlags: Int, overlapping: Boolean) {
        if (!ThreadUtils.isMainThread())
            throw IllegalStateException("Only modify the text from the main thread")

        val iterator = spanWatchers.listIterator()
        while (iterator.hasNext()) {
            val watcher = iterator.next()
            val watcherRef = watcher.get()
            if (watcherRef == null) {
                iterator.remove()
                continue
            }

            watcherRef.onSpanChanged(text, span, spanStart, spanEnd, spanFlags, newStart, newEnd, newFlags, overlapping)
        }
        invalidateView()
    }
    

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
        if (!ThreadUtils.isMainThread())
            throw IllegalStateException("Only modify the text from the main thread")

        var iterator = textWatchers.listIterator()
        while (iterator.hasNext()) {
            val watcher = iterator.next()
            val watcherRef = watcher.get()
            if (watcherRef == null) {
                iterator.remove()
                continue
            }

            watcherRef.beforeTextChanged(text, start, count, after)
        }

        // Newlines about to be removed, in [start, start + count), are subtracted here while the
        // old characters are still readable. After the change they are gone, so this step cannot
        // move to onTextChanged.
        val end = start + count
        var i = start
        val end1 = end
        while (i < end1) {
            if (text[i] == '\n') {
                --lineCount
            }
            ++i
        }
    }

    fun isClosed(): Boolean {
        return this.closed
    }
    fun getMaxScrollX(): Int {
        // This can be negative when the content is smaller than the viewport. Fling then receives
        // a max below its min of 0.
        return (contentWidth - host.getViewportWidth())
    }
    fun getMaxScrollY(): Int {
        return (contentHeight - host.getViewportHeight())
    }
    fun getTextPaint(): TextPaint {
        return host.getTextPaint()
    }
    /**
     * Get the children of the root renderer.
     */
    fun getRenderers(): List<Renderer> {
        return rootRenderer.children
    }


    /**
     * The engine content width.
     */
    fun getContentWidth():Int {
        return contentWidth
    }
    private fun getScrollX(): Int {
        return host.getScrollX()
    }
    private fun getScrollY(): Int {
        return host.getScrollY()
    }


    fun getRootRenderer():RootRenderer {
        return rootRenderer
    }
    fun getContext():PaintProvider {
        return context
    }
    fun getAttributes():MutableMap<String,Any> {
        return attributes
    }
    fun getText():Spannable {
        return text
    }
    /**
     * The engine height including paddings.
     */
    fun getContentHeight():Int {
        return contentHeight
    }
    /**
     * Line count of the text.
     */
    fun getLineCount(): Int {
        return lineCount
    }
    /**
     * Set unbounded value, invalidate the renderer tree and request a layout pass.
     */
    fun setUnbounded(value:Boolean) {
        unbounded = value
        invalidateRoot()
        postLayout()
    }


    /**
     * Recursively invalidates the renderer tree.
     */
    fun invalidateTree(renderer:Renderer) {
        renderer.invalidate()

        if (renderer is BlockRenderer) {
            for (child in renderer.children) {
                invalidateTree(child!!)
            }
        }
    }
    fun invalidateRoot() {
        invalidateTree(rootRenderer)
    }
    /**
     * Whether the renderer controller of the main text is changing the text.
     */
    fun isControllerActive(): Boolean {
        return text.getSpan(RendererController::class.java)!!.isTextChanging()
    }
    /**
     * Runs an immediate layout pass on the root renderer.
     */
    fun layoutRoot() {
        if (closed) {
            return
        }

        ++layoutPasses
        val widthSpec: Int
        // In unbounded mode the width is UNSPECIFIED, so lines are not wrapped to the viewport.
        // Bounded mode caps the width at AT_MOST the viewport minus the horizontal padding.
        if (unbounded) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(context!!.getViewportWidth(), View.MeasureSpec.UNSPECIFIED)
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(context!!.getViewportWidth() - paddingLeft - paddingRight, View.MeasureSpec.AT_MOST)
        }
        val heightSpec = View.MeasureSpec.makeMeasureSpec(context!!.getViewportHeight(), View.MeasureSpec.UNSPECIFIED)
        //  Layouting the root renderer.
        rootRenderer!!.measure(widthSpec, heightSpec, 50L)

        rootRenderer.layout()
        //  We account the engine size here.
        contentWidth = rootRenderer!!.getMeasuredWidth() + paddingLeft + paddingRight
        contentHeight = rootRenderer.getMeasuredHeight() + paddingTop + paddingBottom
    }

    fun postLayout() {
        // Only one layout runs per main-thread turn. A second call while one is queued returns at
        // once; the flag is cleared before layoutRoot so a call made during layout queues a fresh
        // pass.
        if (!layoutPending.compareAndSet(false, true)) {
            return
        }

        ThreadUtils.runOnMainThread {
            layoutPending.set(false)
            layoutRoot()
            //  We keep the layout in a loop until there is no other pending.
            if (getRootRenderer().needsLayout()) {
                postLayout()
            }
        }
    }
    fun invalidateView() {
        context!!.invalidate()
    }

    /**
     * This function can only be called on the main thread.
     */
    fun addSpanWatcher(watcher: SpanWatcher) {
        if (!ThreadUtils.isMainThread()) {
            throw IllegalStateException("This function can only be called on the main thread.")
        }

        spanWatchers.add(WeakReference<SpanWatcher>(watcher))
    }
    /**
     * This function can only be called on the main thread.
     */
    fun removeSpanWatcher(watcher: SpanWatcher) {
        if (!ThreadUtils.isMainThread()) {
            throw IllegalStateException("This function can only be called on the main thread.")
        }

        val it = spanWatchers.listIterator()
        while (it.hasNext()) {
            val next = it.next().get()
            if (next == null) {
                it.remove()
                continue
            }

            if (watcher === next) {
                it.remove()
                break
            }
        }
    }
    /**
     * This function can only be called on the main thread.
     */
    fun removeTextWatcher(watcher: TextWatcher) {
        if (!ThreadUtils.isMainThread()) {
            throw IllegalStateException("This function can only be called on the main thread.")
        }

        val it = textWatchers.listIterator()
        while (it.hasNext()) {
            val next = it.next().get()
            if (next == null) {
                it.remove()
                continue
            }

            if (watcher === next) {
                it.remove()
                break
            }
        }
    }
    /**
     * This function can only be called on the main thread.
     */
    fun addTextWatcher(watcher: TextWatcher) {
        if (!ThreadUtils.isMainThread()) {
            throw IllegalStateException("This function can only be called on the main thread.")
        }

        textWatchers.add(WeakReference<TextWatcher>(watcher))
    }

    /**
     * Attaches a text to this engine and binds it to the given renderer.
     */
    fun attach(text: Spannable, renderer: BlockRenderer) {
        // Attaching is idempotent per engine. The main text is kept out of attachedTexts, so draw
        // and event loops visit it only once.
        if (RenderingLookup.getEngine(text) === this) {
            return
        }

        RenderingLookup.setEngine(text, this)
        if (text !== this.text) {
            attachedTexts.add(text)
        }

        for (span in text.getSpans(ContextSpan::class.java)) {
            (span as ContextSpan).onAttached(context, text, getTextPaint())
        }
        // The RendererController span binds this text to its renderer. getRendererAt and
        // detachText later require that span to be present.
        text.setSpan(RendererController(renderer))
    }

    /**
     * Detaches a text from this engine. The main text can only be detached once the engine is closed.
     */
    fun detachText(text: Spannable) {
        // The main text may be detached only once closed is set, which close() does just before
        // detaching it.
        if (text === this.text && !closed) {
            throw IllegalArgumentException("The main text can't be detached unless the engine is closed")
        }

        RenderingLookup.setEngine(text, null)
        text.removeSpan(text.getSpan(RendererController::class.java)!!)
        attachedTexts.remove(text)
    }

    /**
     * Get the block span of the given renderer, or null when the main text is not spanned.
     */
    fun getBlockSpan(renderer: Renderer): BlockSpan? {
        // This throws after close, since by then the main text's RendererController span has been
        // removed.
        if (closed) {
            throw IllegalStateException("The engine is closed")
        }

        val spanned = text as? Spanned
        if (spanned != null) {
            return spanned.getSpan(RendererController::class.java)!!.spanOf(renderer)
        }
        return null
    }

    fun ensureVisible(offset: Int) {
        val BUFFER = DensityUtils.dpToPx(context, 25).toInt()

        val targetY: Int //  compute this based on the current and target text box visibilities

        val clipLeft = context!!.getScrollX() //  the left and right edges of the visible portion of the container
        val clipRight = context.getScrollX() + context.getViewportWidth()

        val vis_top = context.getScrollY() //  the top and bottom of the visible portion of the container
        val vis_bot = context.getScrollY() + context.getViewportHeight()

        val box = getRendererAt(offset)
        // A renderer that is not laid out yet forces a synchronous layout and a retry. The
        // recursion ends only once layout marks that renderer as laid out.
        if (!box.isLaidOut()) {
            layoutRoot()
            ensureVisible(offset)
            return
        }

        // The line is kept at least BUFFER (25 dp) inside the viewport. For example, with a 1000
        // px viewport at scrollY 0, a BUFFER of 50 and a box bottom of 1020, targetY is 1020 + 50
        // - 1000 = 70. Horizontal scroll is never changed.
        if (box.getStartY() - BUFFER < vis_top) {
            //  text should be above the top of the visible area. adjust box Y so that it's no more than BUFFER pixels off the top
            targetY = box.getStartY() - BUFFER
        } else if (box.getEndY() + BUFFER > vis_bot) {
            //  text should be below the bottom of the visible area. adjust box Y so that it's no more than BUFFER pixels off the bottom
            targetY = box.getEndY() + BUFFER - context.getViewportHeight()
        } else {
            //  current scroll Y makes the text visible, do not modify it
            targetY = context.getScrollY()
        }

        val targetX = context.getScrollX()
        context.scrollTo(targetX, targetY)
    }

    /**
     * Specify the padding in pixels.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom

        // The padding offsets go to a new root LayoutPass. The content size is recomputed in the
        // posted layout.
        rootRenderer!!.setLayoutPass(LayoutPass(context, left, top))
        postLayout()
    }
    private fun scrollTo(x: Int, y: Int) {
        // This private scrollTo scrolls relatively by calling host.scrollBy. Touch drags and d-pad
        // steps pass deltas, not absolute positions.
        host.scrollBy(x, y)
    }
    fun computeScroll() {
        // The position is applied only while the Scroller animation is running. The repeated
        // invalidate keeps computeScroll being called frame by frame until the animation finishes.
        if (!scroller.isFinished && scroller.computeScrollOffset()) {
            host.scrollTo(scroller.currX, scroller.currY)
            host.postInvalidateOnAnimation()
        }
    }
    fun getRendererAt(offset: Int): Renderer {
        ThreadUtils.assertMainThread()
        val controller = text.getSpan(RendererController::class.java)!!
        return controller.rendererAt(offset)
    }
    /**
     * Draw the engine.
     */
    fun draw(canvas: Canvas) {
        ThreadUtils.assertMainThread()
        if (closed) {
            return
        }

        // Layout runs again at the start of every draw, so the bounds used for drawing and for
        // touch hit tests below are current.
        layoutRoot()

        //  Clearing the renderer collection from the previous draw pass.
        drawnRenderers.clear()

        //  The span canvases are drawn first, behind the renderers.
        for ((span: Span, start, end, flags) in text.getSpansInRange(0, text.length, CanvasSpan::class.java)) {
            (span as CanvasSpan).drawBackground(context!!, text, canvas!!)
        }
        for (spannable in attachedTexts) {
            for ((span: Span, start, end, flags) in spannable.getSpansInRange(0, spannable.length, CanvasSpan::class.java)) {
                (span as CanvasSpan).drawBackground(context!!, spannable, canvas!!)
            }
        }

        //  Drawing the renderer tree by stages: background first, then foreground.
        drawBackgroundTree(canvas!!, rootRenderer!!)
        drawForegroundTree(canvas, rootRenderer)

        //  The span canvases are drawn again, over the renderers.
        for ((span: Span, start, end, flags) in text.getSpansInRange(0, text.length, CanvasSpan::class.java)) {
            (span as CanvasSpan).drawForeground(context!!, text, canvas!!)
        }
        for (spannable in attachedTexts) {
            for ((span: Span, start, end, flags) in spannable.getSpansInRange(0, spannable.length, CanvasSpan::class.java)) {
                (span as CanvasSpan).drawForeground(context!!, spannable, canvas!!)
            }
        }
    }
    /**
     * Draw a tree using the background only.
     */
    private fun drawBackgroundTree(canvas: Canvas, renderer: Renderer) {
        // Only the background pass checks isLaidOut; the foreground pass checks visibility alone.
        if (renderer.drawsBackground() && renderer.isLaidOut() && renderer.isVisible()) {
            renderer.draw(canvas)
            drawnRenderers.add(renderer)
        }

        if (renderer is BlockRenderer) {
            val iterator = renderer.children.listIterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                drawBackgroundTree(canvas, next!!)
            }
        }
    }
    /**
     * Draw a tree using the foreground only.
     */
    private fun drawForegroundTree(canvas: Canvas, renderer: Renderer) {
        if (renderer.drawsForeground() && renderer.isVisible()) {
            renderer.draw(canvas)
            drawnRenderers.add(renderer)
        }

        if (renderer is BlockRenderer) {
            val iterator = renderer.children.listIterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                drawForegroundTree(canvas, next!!)
            }
        }
    }
    /**
     * Delegate touch events over the drawn views.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = getScrollX() + event.x
        val y = getScrollY() + event.y

        //  First we forward the event to the touch event spans with a high z-order.
        for ((span: Span, start, end, flags) in text.getSpansInRange(0, text.length, TouchEventSpan::class.java)) {
            if (flags ushr 24 > 10) {
                if ((span as TouchEventSpan).onTouchEvent(context!!, text, event)) {
                    return true
                }
            }
        }
        for (spannable in attachedTexts) {
            for ((span: Span, start, end, flags) in spannable.getSpansInRange(0, spannable.length, TouchEventSpan::class.java)) {
                if (flags ushr 24 > 10) {
                    if ((span as TouchEventSpan).onTouchEvent(context!!, spannable, event)) {
                        return true
                    }
                }
            }
        }

        //  The drawn renderers, latest first, whose bounds contain the touch point.
        val renderers = drawnRenderers.asReversed().asSequence().filter { renderer ->
            renderer.getStartX() <= x && renderer.getEndX() >= x && renderer.getStartY() <= y && renderer.getEndY() >= y
        }.sortedWith(RendererFilter()).toList()
        for (renderer in renderers) {
            if (renderer.drawsForeground() && renderer.dispatchTouchEvent(event)) {
                return true
            }
        }
        for (renderer in renderers) {
            if (renderer.drawsBackground() && renderer.dispatchTouchEvent(event)) {
                return true
            }
        }

        //  Second we forward the event to the remaining touch event spans.
        for ((span: Span, start, end, flags) in text.getSpansInRange(0, text.length, TouchEventSpan::class.java)) {
            if (flags ushr 24 <= 10) {
                if ((span as TouchEventSpan).onTouchEvent(context!!, text, event)) {
                    return true
                }
            }
        }
        for (spannable in attachedTexts) {
            for ((span: Span, start, end, flags) in spannable.getSpansInRange(0, spannable.length, TouchEventSpan::class.java)) {
                if (flags ushr 24 <= 10) {
                    if ((span as TouchEventSpan).onTouchEvent(context!!, spannable, event)) {
                        return true
                    }
                }
            }
        }

        //  Finally we handle the touch event in the engine
        touchTracker.track(event)
        return gestureDetector.onTouchEvent(event)
    }

    fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        //  First we search for over the key event spans.
        for ((span: Span, start, end, flags) in text.getSpansInRange(0, text.length, KeyEventSpan::class.java)) {
            if (flags ushr 24 > 10) {
                if ((span as KeyEventSpan).onKeyEvent(context!!, text, keyCode, event)) {
                    return true
                }
            }
        }
        for (spannable in attachedTexts) {
            for ((span: Span, start, end, flags) in spannable.getSpansInRange(0, spannable.length, KeyEventSpan::class.java)) {
                if (flags ushr 24 > 10) {
                    if ((span as KeyEventSpan).onKeyEvent(context!!, spannable, keyCode, event)) {
                        return true
                    }
                }
            }
        }

        //  Secondly we send the event to the focused renderer.
        if (focusedRenderer != null) {
            if (focusedRenderer!!.onKeyEvent(keyCode, event)) {
                return true
            }
        }

        //  Third we send the event to the remaining key event spans.
        for ((span: Span, start, end, flags) in text.getSpansInRange(0, text.length, KeyEventSpan::class.java)) {
            if (flags ushr 24 <= 10) {
                if ((span as KeyEventSpan).onKeyEvent(context!!, text, keyCode, event)) {
                    return true
                }
            }
        }
        for (spannable in attachedTexts) {
            for ((span: Span, start, end, flags) in spannable.getSpansInRange(0, spannable.length, KeyEventSpan::class.java)) {
                if (flags ushr 24 <= 10) {
                    if ((span as KeyEventSpan).onKeyEvent(context!!, spannable, keyCode, event)) {
                        return true
                    }
                }
            }
        }

        // D-pad scrolling acts on key-down only and moves by scrollStep (20 dp) per press.
        if (event.action == KeyEvent.ACTION_DOWN) {
            //  We handle the scrolling if is needed
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    run { scrollTo(0, -scrollStep) }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    run { scrollTo(0, scrollStep) }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    run { scrollTo(-scrollStep, 0) }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    run { scrollTo(scrollStep, 0) }
                    return true
                }
            }
        }

        return false
    }
    fun focusRenderer(renderer: Renderer): Boolean {
        // A non-focusable renderer is refused and the current focus is kept. Nothing here clears
        // focusedRenderer.
        if (renderer.isFocusable()) {
            focusedRenderer = renderer
            return true
        }
        return false
    }

    /**
     * Get the text offset at the given coordinates.
     */
    fun getOffsetAt(x: Float, y: Float): Int {
        // A call from another thread blocks on the main thread for the result, which is then cast
        // to a Number.
        if (!ThreadUtils.isMainThread()) {
            return (ThreadUtils.callOnMainThread { getOffsetAt(x, y) } as Number).toInt()
        }

        val intY = y.toInt()
        var prev: TextRenderer? = null
        for (renderer in getRenderers()) {
            if (renderer !is TextRenderer) continue

            // This assumes the renderers are in top-to-bottom order. The first renderer starting
            // below y makes the previous one the hit. Without any TextRenderer the result is -1.
            val rendererY = renderer.getY()
            if (rendererY == intY) {
                return renderer.getOffsetForX(x)
            } else if (rendererY > intY) {
                return (prev ?: renderer).getOffsetForX(x)
            }
            prev = renderer
        }
        return if (prev != null) prev!!.getOffsetForX(x) else -1
    }
    /**
     * Touch tracking responsible to dispatch scroll gestures.
     */
    private inner class TouchTracker {
        private var lastX = -1F
        private var lastY = -1F

        fun track(event: MotionEvent) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    scroller.forceFinished(true)
                    lastX = event.x
                    lastY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    lastX = -1F
                    lastY = -1F
                }
                MotionEvent.ACTION_MOVE -> {
                    // The delta is the previous position minus the current one, so dragging a
                    // finger down scrolls the content up. Fractions below a pixel are lost by
                    // toInt on every move event.
                    val deltaX = lastX - event.x
                    val deltaY = lastY - event.y

                    this@RenderingEngine.scrollTo(deltaX.toInt(), deltaY.toInt())

                    lastX = event.x
                    lastY = event.y

                    host!!.awakenScrollBars()
                }
            }
        }
    }
    private inner class FlingListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true from onDown is required for GestureDetector to go on and report onFling
         * for this gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Velocity is negated because content moves opposite to the finger, and divided by 3
            // to slow the fling. For example, -3000 px/s becomes a velocity of 1000.
            val vX = -velocityX.toInt() / 3
            val vY = -velocityY.toInt() / 3

            //  Executing the fling scroll.
            scroller.fling(
                getScrollX(),
                getScrollY(),
                vX,
                vY,
                0,
                getMaxScrollX(),
                0,
                getMaxScrollY()
            )

            //  We notify a change to the host of the engine to perform the animation scroll.
            host!!.postInvalidateOnAnimation()
            return true
        }
    }


    private inner class EngineRendererContext(private val engine: RenderingEngine) : PaintProvider(engine.host.getContext()) {
        override fun getEngine(): RenderingEngine {
            return engine
        }
        override fun getViewportHeight(): Int {
            return engine.host.getViewportHeight()
        }
        override fun getLineCount(): Int {
            return engine.getLineCount()
        }
        override fun getTextPaint(): TextPaint {
            return engine.getTextPaint()
        }
        override fun getScrollX(): Int {
            return engine.host.getScrollX()
        }
        override fun getScrollY(): Int {
            return engine.host.getScrollY()
        }
        override fun getViewportWidth(): Int {
            return engine.host.getViewportWidth()
        }

        //  Rendering host proxy.
        override fun invalidate() {
            engine.host.invalidate()
        }
        override fun requestLayout() {
            engine.host.requestLayout()
        }
        override fun scrollTo(x: Int, y: Int) {
            engine.host.scrollTo(x, y)
        }
    }

    companion object {
        private val TAG = RenderingEngine::class.java.simpleName
    }
}
