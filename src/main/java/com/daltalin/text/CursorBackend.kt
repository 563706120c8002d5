/*
 * Shows the buffer's cursor and selection, which are the start and end of the span registered
 * under CursorSpanKey, and lets the user drag its handles to move that span. The instance adds
 * itself to the buffer as a span, so the buffer calls it back to draw the selection fill behind
 * the text, to draw the cursor line and handles in front of it, and to report touches, span moves
 * and text changes. When the selection span moves, the engine scrolls to the moved end at once or,
 * while its controller is active, after the next onTextChanged. The line numbers of the selection
 * ends are cached in startLine and endLine, and both are cleared to -1 on every span change and
 * after every text change. From construction, one animator set blinks the cursor and another hides
 * the handles after five seconds; text changes and attaching restart both, and detaching cancels
 * both.
 */
package com.daltalin.text

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.MotionEvent
import android.view.animation.LinearInterpolator

import com.daltalin.text.rendering.RendererController
import com.daltalin.text.rendering.RenderingEngine
import com.daltalin.text.rendering.TextRenderer
import com.daltalin.text.rendering.traverseVisually
import com.daltalin.text.span.CanvasSpan
import com.daltalin.text.span.MetricSpan
import com.daltalin.text.span.SingletonSpan
import com.daltalin.text.span.Span
import com.daltalin.text.span.SpanWatcher
import com.daltalin.text.span.TextWatcher
import com.daltalin.text.span.TouchEventSpan
import com.qamar.editor.cpp.R

import unnamed.CursorSpanKey
import unnamed.DensityUtils
import unnamed.PaintProvider
import unnamed.getEndLine
import unnamed.getHorizontalOffset
import unnamed.getOffsetX
import unnamed.getSelectionEnd
import unnamed.getSelectionStart
import unnamed.isLeftAligned
import unnamed.updateIndex
import unnamed.updateIndices

/**
 * Draws the cursor, the selection and their handles over the buffer and lets the user drag the handles.
 * Scrolls the [engine] to the cursor or the selection when they move.
 *
 * @property text the buffer
 * @property engine the engine with which the buffer is rendered
 */
internal class CursorBackend(private val text: Spannable, val engine: RenderingEngine) : Span(),
        SingletonSpan,
        CanvasSpan,
        TouchEventSpan,
        SpanWatcher,
        TextWatcher {

    /**
     * Cleared to null by reset after every text change.
     */
    var selectionEdge: SelectionEdge? = null

    /**
     * The handle being dragged. Null means that no handle is being dragged.
     */
    private var draggingMode: DraggingMode? = null

    /**
     * Whether the handle under the cursor is drawn when there is no selection
     */
    var selectionHandlesVisible: Boolean = false

    /**
     * The selection end to scroll to once the text change in progress is done; the span callbacks
     * set it while the engine's controller is active, and onTextChanged reads it and clears it.
     */
    private var pendingEdge: SelectionEdge? = null

    override fun getKind(): Int = 335544327
    /**
     * The span whose start and end are the selection bounds; `!!` makes construction throw if the
     * buffer has no span for CursorSpanKey yet.
     */
    private val cursorSpan = text.getSpanFor(CursorSpanKey)!!

    /**
     * Set back to -1 by reset, together with the line caches.
     */
    var startIndex: Int = -1

    var endIndex: Int = -1

    /**
     * Cached value of [selectionStartLine], -1 until computed.
     */
    var startLine: Int = -1

    /**
     * Cached value of [endLineEnd], -1 until computed.
     */
    var endLine: Int = -1

    /**
     * A copy of the engine's paint, so the stroke width, color and the text size rewritten in
     * measureLineHeight do not change the engine's paint; it fills the selection, strokes the
     * cursor and tints the handles.
     */
    private val paint = TextPaint(engine.getTextPaint()).apply {
        strokeWidth = DensityUtils.dpToPx(context, 2f)
        color = 0xFF0099FF.toInt()
    }
    /**
     * Side length of every handle in pixels; it is also the distance a drag point is moved up
     * before it is mapped to an offset.
     */
    private val handleSize = DensityUtils.dpToPx(context, 20).toInt()

    var cursorVisible = true

    /**
     * A 200 ms step first forces the cursor on, then a 700 ms linear ramp from 0 to 100 repeats in
     * reverse with the cursor shown below 50. Traced through one cycle: shown 0–350 ms, hidden
     * 350–1050 ms, shown 1050–1750 ms, so the cursor is on and off for 700 ms each.
     */
    private val blinkAnimator = AnimatorSet().apply {
        val blinkDuration = 700L
        val keepViewWhenAdded = ValueAnimator.ofInt(0, 0)?.apply {
            duration = 200
            addUpdateListener {
                cursorVisible = true
            }
        }
        val blinkAnimator = ValueAnimator.ofInt(0, 100)?.apply {
            duration = blinkDuration
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                cursorVisible = (it.animatedValue as Int) < 50
                engine.invalidateView()
            }
        }
        // Runs the 200 ms visible step first, so a restart always begins with the cursor showing.
        play(keepViewWhenAdded).before(blinkAnimator)
        start()
    }

    /**
     * Hides the cursor handle after a while
     */
    private val pulseAnimator = AnimatorSet().apply {
        // A 5000 ms step only redraws, then a 10 ms step clears selectionHandlesVisible;
        // restarting the set moves the hiding to five seconds after the latest text change or
        // attach.
        val configurationDuration = 5000L
        val drawDuration = 10L
        val keepViewWhenAdded = ValueAnimator.ofInt(0, 0)?.apply {
            duration = configurationDuration
            addUpdateListener {
                engine.invalidateView()
            }
        }
        val blinkAnimator = ValueAnimator.ofInt(0, 100)?.apply {
            duration = drawDuration
            addUpdateListener {
                selectionHandlesVisible = false
                engine.invalidateView()
            }
        }
        play(keepViewWhenAdded).before(blinkAnimator)
        start()
    }


    /**
     * Adding itself to the buffer is what makes the buffer deliver the draw, touch, span and text
     * callbacks below.
     */
    init {
        text.addSpan(this)
    }

    /**
     * mutate() keeps the color filter and bounds set in drawHandle from reaching other drawables
     * loaded from the same resource.
     */
    private val cursorHandleDrawable = 
            context.resources.getDrawable(R.drawable.ic_cursor_handle).mutate()
    private val leftSelectionStartHandleDrawable =
            context.resources.getDrawable(R.drawable.ic_left_selection_handle).mutate()
    private val rightSelectionStartHandleDrawable =
            context.resources.getDrawable(R.drawable.ic_right_selection_handle).mutate()
    private val rightSelectionEndHandleDrawable =
            context.resources.getDrawable(R.drawable.ic_right_selection_handle).mutate()
    private val leftSelectionEndHandleDrawable =
            context.resources.getDrawable(R.drawable.ic_left_selection_handle)

    /**
     * Drawables used based on the position of the selection handles
     */
    private var selectionStartHandleDrawable: Drawable = leftSelectionStartHandleDrawable
    /**
     * drawHandle sets these two to the variant it drew last; onTouchEvent hit-tests their bounds
     * and compares them by identity to choose the horizontal shift, so dragging relies on the last
     * drawn frame.
     */
    private var selectionEndHandleDrawable: Drawable = rightSelectionEndHandleDrawable

    /**
     * Read from the engine on each access and not stored.
     */
    private val context: PaintProvider
        get() = engine.getContext()

    /**
     * Returns the index of the cursor which is the same as [selectionStart].
     */
    private val cursorPosition: Int
        get() = cursorSpan.start

    /**
     * Same value as selectionStartLine; it gives the line of the cursor when there is no
     * selection.
     */
    private val startLineStart: Int
        get() = selectionStartLine

    private val selectionStart: Int
        get() = cursorSpan.start

    private val selectionEnd: Int
        get() = cursorSpan.end

    private val selectionStartLine: Int
        get() {
            // A value of -1 marks the cache as empty. reset clears it after every text change and
            // onSpanChanged after a selection move, so the line is looked up again.
            if (startLine == -1) {
                startLine = text.getEndLine(selectionStart)
            }
            return startLine
        }

    /**
     * Same caching as selectionStartLine, for selectionEnd with the endLine field.
     */
    private val endLineEnd: Int
        get() {
            if (endLine == -1) {
                endLine = text.getEndLine(selectionEnd)
            }
            return endLine
        }

    /**
     * An empty span (start == end) is a bare cursor; drawing and touch handling take the cursor
     * path or the selection path from this.
     */
    private val hasSelection: Boolean get() = selectionEnd != selectionStart

    /**
     * A bare cursor has no background; it is drawn in drawForeground.
     */
    override fun drawBackground(context: PaintProvider, text: Spannable, canvas: Canvas) {
        if (hasSelection) {
            drawRenderers(canvas)
        }
    }

    /**
     * A renderer lying wholly inside the selection gets one rectangle over its box. A renderer
     * that holds one of the selection ends is walked in visual order, and each run is filled only
     * over its selected part, so mixed-direction text can get several rectangles.
     */
    private fun drawRenderers(canvas: Canvas) {
        val startIndex = selectionStart
        val endIndex = selectionEnd
        val controller = text.getSpan(RendererController::class.java)!!
        for (renderer in controller.renderersBetween(startIndex, endIndex)) {
            // Text renderers carry their own range; other renderers take the range of the span the
            // controller maps them to.
            val rendererStart: Int
            val rendererEnd: Int
            if (renderer is TextRenderer) {
                rendererStart = renderer.getStart()
                rendererEnd = renderer.getEnd()
            } else {
                val span = controller.spanOf(renderer)!!
                rendererStart = text.getSpanStart(span)
                rendererEnd = text.getSpanEnd(span)
            }

            // Whole cover example: selection 10..30 and renderer 12..20 give 10<=12, 30>12, 10<=20
            // and 30>=20, so the whole box is filled.
            if (startIndex <= rendererStart && endIndex > rendererStart
                    && startIndex <= rendererEnd && endIndex >= rendererEnd) {
                //the whole line should be colored

                canvas.drawRect(renderer.getStartX().toFloat(), renderer.getStartY().toFloat(),
                        renderer.getEndX().toFloat(), renderer.getEndY().toFloat(), paint)
            } else {
                // Renderers holding neither selection end are skipped; selection 22..30 over
                // renderer 20..25 passes because 20<=22 and 25>22.
                if (!(rendererStart <= startIndex && rendererEnd > startIndex
                                || rendererStart <= endIndex && rendererEnd >= endIndex)) {
                    continue
                }

                //only a part of the line should be colored
                val coloredStart = maxOf(startIndex, rendererStart)
                val coloredEnd = minOf(endIndex, rendererEnd)

                val bidi: Bidi
                val lineTop: Float
                val lineBottom: Float
                if (renderer is TextRenderer) {
                    bidi = renderer.getBidi()
                    lineTop = renderer.getTextLeft()
                    lineBottom = renderer.getBaseline()
                } else {
                    // Non-text renderers get a new Bidi over their own range, and the traversal
                    // takes their box coordinates.
                    bidi = Bidi(text, rendererStart, rendererEnd)
                    lineTop = renderer.getStartX().toFloat()
                    lineBottom = renderer.getEndY().toFloat()
                }

                val context = context
                traverseVisually(text, rendererStart, rendererEnd, context, bidi, lineTop, lineBottom) { spanPaint, spanStart, spanEnd,
                                                                                             isRtl, startX, endX,
                                                                                             _, _ ->
                    val top = lineBottom + spanPaint.fontMetrics.top
                    val bottom = lineBottom + spanPaint.fontMetrics.bottom
                    // whether this span overlaps the colored range
                    val intersects = spanStart == coloredStart && spanEnd == coloredEnd
                            || (spanStart in coloredStart until coloredEnd
                                    || (spanEnd - 1).coerceAtLeast(spanStart) in coloredStart until coloredEnd)
                            && (coloredStart in spanStart until spanEnd
                                    || (coloredEnd - 1).coerceAtLeast(coloredStart) in spanStart until spanEnd)
                            || spanStart < coloredStart && coloredEnd < spanEnd
                            || coloredStart < spanStart && spanEnd < coloredEnd
                    if (intersects) {
                        val from = maxOf(spanStart, coloredStart)
                        val to = minOf(spanEnd, coloredEnd)
                        // Both edges are measured inside the run with its paint and direction, so
                        // right-to-left runs place from and to correctly.
                        canvas.drawRect(spanPaint.getOffsetX(spanStart, spanEnd, from, text, isRtl, startX, endX), top,
                                spanPaint.getOffsetX(spanStart, spanEnd, to, text, isRtl, startX, endX), bottom,
                                paint)
                    }
                }
            }
        }
    }

    /**
     * Event points are moved by the context offsets into content space, the space in which
     * drawHandle set the handle bounds. A down event starts a drag only on a handle that fits the
     * current mode, a move event moves the span, and any other action ends the drag. Returning
     * false leaves the event to others.
     */
    override fun onTouchEvent(context: PaintProvider, text: Spannable, event: MotionEvent): Boolean {
        val eventX = event.x + context.offsetX
        val eventY = event.y + context.offsetY

        val hasSelection = hasSelection
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val eventXInt = eventX.toInt()
                val eventYInt = eventY.toInt()
                when {
                    !hasSelection && cursorHandleDrawable.bounds.contains(eventXInt, eventYInt) ->
                        draggingMode = DraggingMode.DRAGGING_CURSOR

                    hasSelection && selectionStartHandleDrawable.bounds.contains(eventXInt, eventYInt) ->
                        draggingMode = DraggingMode.DRAGGING_SELECTION_START

                    hasSelection && selectionEndHandleDrawable.bounds.contains(eventXInt, eventYInt) ->
                        draggingMode = DraggingMode.DRAGGING_SELECTION_END

                    else -> return false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (draggingMode) {
                    // The handle hangs below the line, so the point is moved up by one handle size
                    // to land on the text row and not on the handle.
                    DraggingMode.DRAGGING_CURSOR ->
                        text.updateIndex(engine.getOffsetAt(eventX, eventY - handleSize))

                    DraggingMode.DRAGGING_SELECTION_START -> {
                        // The start drag is capped at the end handle's top. The x shift aims at
                        // the caret: with handleSize 60 and the caret at 300, the left variant
                        // covers 240..300, and a touch at its middle, 270, maps to 300.
                        val y = minOf(eventY, selectionEndHandleDrawable.bounds.top.toFloat())

                        val newStart = when {
                            selectionStartHandleDrawable === leftSelectionStartHandleDrawable ->
                                engine.getOffsetAt(eventX + handleSize / 2, y - handleSize)
                            selectionStartHandleDrawable === rightSelectionStartHandleDrawable ->
                                engine.getOffsetAt(eventX - handleSize / 2, y - handleSize)
                            else -> throw AssertionError()
                        }
                        val currentEnd = text.getSelectionEnd()
                        // The move is applied only while the start stays before the end, so a drag
                        // cannot empty or reverse the selection; updating the span then leads to
                        // onSpanChanged.
                        if (newStart < currentEnd) {
                            text.updateIndices(newStart, currentEnd)
                        }
                    }

                    DraggingMode.DRAGGING_SELECTION_END -> {
                        // The end drag is floored at the start handle's top, so it cannot map to a
                        // line above the start.
                        val y = maxOf(eventY, selectionStartHandleDrawable.bounds.top.toFloat())

                        val newEnd = when {
                            selectionEndHandleDrawable === rightSelectionEndHandleDrawable ->
                                engine.getOffsetAt(eventX - handleSize / 2, y - handleSize)
                            selectionEndHandleDrawable === leftSelectionEndHandleDrawable ->
                                engine.getOffsetAt(eventX + handleSize / 2, y - handleSize)
                            else -> throw AssertionError()
                        }
                        val currentStart = text.getSelectionStart()
                        // Applied only while the end stays after the start.
                        if (currentStart < newEnd) {
                            text.updateIndices(currentStart, newEnd)
                        }
                    }

                    // A move with no drag in progress is not consumed.
                    null -> return false
                }
            }

            else -> {
                // Up, cancel and any other action are consumed only when they end a drag.
                if (draggingMode != null) {
                    draggingMode = null
                } else {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Every text change clears the cached lines and restarts both animators.
     */
    override fun afterTextChanged(text: Editable) {
        reset()
    }

    /**
     * A bare cursor draws its line and maybe its handle; a selection draws both end handles.
     */
    override fun drawForeground(context: PaintProvider, text: Spannable, canvas: Canvas) {
        if (!hasSelection) {
            drawCursor(canvas)
        } else {
            drawSelection(canvas)
        }
    }

    /**
     * Scrolls to the start of the added span, or, while the controller is active, defers scrolling
     * to the selection start until onTextChanged.
     */
    override fun onSpanAdded(text: Spannable, span: Span, start: Int, end: Int,
                             flags: Int, ours: Boolean) {
        if (!engine.isControllerActive()) {
            engine.ensureVisible(start)
        } else {
            pendingEdge = SelectionEdge.START
        }
    }

    override fun onSpanChanged(text: Spannable, span: Span, ostart: Int, oend: Int, oflags: Int,
                               nstart: Int, nend: Int, nflags: Int, ours: Boolean) {
        startLine = -1
        endLine = -1
        // An unchanged start means the end moved. Example: 5..9 to 5..12 scrolls to 12, while 5..9
        // to 3..9 or a cursor move from 5..5 to 8..8 scrolls to the new start.
        val edge = if (ostart == nstart) {
            SelectionEdge.END
        } else {
            SelectionEdge.START
        }
        if (engine.isControllerActive()) {
            // Scroll once the text change is done, in onTextChanged
            pendingEdge = edge
        } else {
            if (edge == SelectionEdge.START) {
                engine.ensureVisible(nstart)
            } else {
                engine.ensureVisible(nend)
            }
        }
    }

    /**
     * Removal needs no work here.
     */
    override fun onSpanRemoved(text: Spannable, span: Span, start: Int, end: Int,
                               flags: Int, ours: Boolean) = Unit

    // The text does not tell a span of its own removal, so the animators stop when this span is
    // detached and start again when it is attached.
    override fun onAttached(text: Spannable, start: Int, end: Int, flags: Int, prev: Boolean) {
        super.onAttached(text, start, end, flags, prev)
        restartAnimators()
    }

    /**
     * Cancelling leaves cursorVisible and selectionHandlesVisible at whatever values they last
     * had.
     */
    override fun onDetached(text: Spannable, previousStart: Int, previousEnd: Int,
                            previousFlags: Int, willRemove: Boolean) {
        super.onDetached(text, previousStart, previousEnd, previousFlags, willRemove)
        blinkAnimator.cancel()
        pulseAnimator.cancel()
    }

    /**
     * Reads the current selection from the backend's own buffer, not from the parameter, so the
     * scroll goes to the span as it stands after the change.
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        val pendingEdge = pendingEdge
        if (pendingEdge != null) {
            when (pendingEdge) {
                SelectionEdge.START -> engine.ensureVisible(this.text.getSelectionStart())

                SelectionEdge.END -> engine.ensureVisible(this.text.getSelectionEnd())
            }
        }
        // Cleared on every call, so a deferred scroll happens at most once.
        this@CursorBackend.pendingEdge = null
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, before: Int, after: Int) = Unit

    /**
     * Resets the cached values and restarts the animations
     */
    private fun reset() {
        startLine = -1
        endLine = -1
        startIndex = -1
        endIndex = -1
        selectionEdge = null

        restartAnimators()
    }

    /**
     * Restarts the blinking of the cursor and the hiding of the handle
     */
    private fun restartAnimators() {
        // end() followed by start() runs each set from its beginning: the cursor shows again at
        // once and the five-second hiding countdown starts over.
        blinkAnimator.end()
        blinkAnimator.start()
        pulseAnimator.end()
        pulseAnimator.start()
    }

    private fun drawCursor(canvas: Canvas) = drawCursorOrHandle(canvas, null)

    /**
     * Draws only the two handles; the cursor line is drawn only when edge is null.
     */
    private fun drawSelection(canvas: Canvas) {
        drawCursorOrHandle(canvas, SelectionEdge.START)
        drawCursorOrHandle(canvas, SelectionEdge.END)
    }

    /**
     * @param edge if non-null, indicates which selection handle to draw. If null, the cursor and
     * its handle are drawn.
     */
    private fun drawCursorOrHandle(canvas: Canvas, edge: SelectionEdge?) {
        // srcIndex is the text offset to mark, and dstIndex is the line passed to
        // getHorizontalOffset and measureLineHeight. Nothing is drawn when the offset has no
        // renderer or its renderer is not visible.
        val srcIndex: Int
        val dstIndex: Int
        when (edge) {
            null -> {
                srcIndex = cursorPosition
                dstIndex = startLineStart
            }
            SelectionEdge.START -> {
                srcIndex = selectionStart
                dstIndex = selectionStartLine
            }
            SelectionEdge.END -> {
                srcIndex = selectionEnd
                dstIndex = endLineEnd
            }
        }
        val startLine = context.getRenderer(srcIndex) as TextRenderer? ?: return
        if (!startLine.isVisible) return

        val x = startLine.getHorizontalOffset(srcIndex, dstIndex)
        val y = startLine.getY().toFloat()
        val height = measureLineHeight(srcIndex, dstIndex)
        // The blinking line belongs only to a bare cursor; selection handles are always drawn, but
        // the cursor handle only while selectionHandlesVisible is set.
        if (cursorVisible && edge == null) {
            drawCursorLine(canvas, x, y, height)
        }

        if (selectionHandlesVisible || edge != null) {
            // The handle's top edge sits at the bottom of the line.
            drawHandle(canvas, edge, x, y + height)
        }
    }

    private fun drawCursorLine(canvas: Canvas, cx: Float, y: Float, elementHeight: Float) {
        canvas.drawLine(cx, y, cx, y + elementHeight, paint)
    }

    /**
     * Example with handleSize 60 and x 300: the cursor handle is centered at 270..330, a
     * right-hand start or end handle covers 300..360, and a left-hand one covers 240..300. The
     * drawable chosen for each selection end is stored so that touches can hit-test it later.
     */
    private fun drawHandle(canvas: Canvas, edge: SelectionEdge?, x: Float, y: Float) {
        var x = x.toInt()
        val y = y.toInt()
        val widthHalved = handleSize / 2
        var left: Int
        var right: Int
        val top = y
        val bottom = top + handleSize
        val drawable: Drawable
        when (edge) {
            null -> {
                drawable = cursorHandleDrawable
                left = x - widthHalved
                right = x + widthHalved
            }

            SelectionEdge.START -> {
                if (isStartHandleOnRight) {
                    drawable = rightSelectionStartHandleDrawable
                    left = x
                    right = x + handleSize
                } else {
                    drawable = leftSelectionStartHandleDrawable
                    left = x - handleSize
                    right = x
                }

                selectionStartHandleDrawable = drawable
            }

            SelectionEdge.END -> {
                if (isEndHandleOnLeft) {
                    drawable = leftSelectionEndHandleDrawable
                    left = x - handleSize
                    right = x
                } else {
                    drawable = rightSelectionEndHandleDrawable
                    left = x
                    right = x + handleSize
                }

                selectionEndHandleDrawable = drawable
            }
        }

        // Tints the handle with the selection color over its own shape.
        drawable.setColorFilter(paint.color, PorterDuff.Mode.SRC_ATOP)
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }

    /**
     * Returns the height of the line at [index], taking the [MetricSpan]s around [index] into account
     */
    private fun measureLineHeight(index: Int, line: Int): Float {
        val renderer = engine.getRendererAt(index)
        return if (renderer is TextRenderer) {
            val spans = if (index == renderer.getStart()) {
                text.getSpans(index, (index + 1).coerceAtMost(text.length), MetricSpan::class.java)
            } else {
                text.getSpans(index - 1, index, MetricSpan::class.java)
            }
            paint.textSize = context.paint.textSize
            var textSize = paint.textSize
            for (span in spans) {
                span.updateMetrics(context, text, paint)
                textSize = maxOf(paint.textSize, textSize)
            }
            paint.textSize = textSize
            val fontMetrics = paint.fontMetrics
            fontMetrics.bottom - fontMetrics.top
        } else {
            renderer.getHeight().toFloat()
        }
    }

    /**
     * Whether the start handle should be drawn on the right of the selection start
     */
    private val isStartHandleOnRight: Boolean
        get() = text.isLeftAligned(selectionStart, selectionStartLine)

    /**
     * Whether the end handle should be drawn on the left of the selection end
     */
    private val isEndHandleOnLeft: Boolean
        get() = text.isLeftAligned(selectionEnd, endLineEnd)

    /**
     * Identity equality; hashCode comes from a constant string, so every instance has the same
     * hash, which agrees with equals.
     */
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String = "Cursor data"

    /**
     * Set on a down event over a handle and cleared by the next action that is neither down nor
     * move.
     */
    enum class DraggingMode {
        DRAGGING_CURSOR,
        DRAGGING_SELECTION_START,
        DRAGGING_SELECTION_END
    }
}
