/*
 * Lays out, measures, draws, hit-tests and edits one line of a paragraph held in a CharSequence,
 * where the line is the range start..end and all later lines of the same paragraph point back to
 * the first line through parent. onMeasure adopts the renderers of InlineSpans as children,
 * measures them in the width left after line numbers and indents, sizes itself from measureWidth
 * and measureHeight, then calls reflow to break the paragraph and add, reuse or remove the sibling
 * renderers of the following lines. onLayout, onDraw and getOffsetForX walk the same runs from
 * splitAtStops, moving a pen left to right or right to left by the Bidi direction, so their
 * positions agree. Derived values live in @CachedField fields whose -1 or null means not computed;
 * clearCaches resets them all and setRange resets some. Touch and key events change the caret,
 * selection or text of an Editable source through CursorUtilsKt.
 */
package com.daltalin.text.rendering

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.view.GestureDetector
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import com.daltalin.text.Alignment
import com.daltalin.text.Bidi
import com.daltalin.text.Editable
import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import com.daltalin.text.span.IndentDrawSpan
import com.daltalin.text.span.IndentSpan
import com.daltalin.text.span.MetricSpan
import com.daltalin.utils.Unit

import java.text.BreakIterator

import unnamed.AlignmentSpan
import unnamed.KindSpan
import unnamed.BlockRenderer
import unnamed.CachedField
import unnamed.CursorUtilsKt
import unnamed.DensityUtils
import unnamed.RenderingLookup
import unnamed.FlowContainer
import unnamed.InlineSpan
import unnamed.LayoutRequester
import unnamed.LineOffsetsKt
import unnamed.LineSpacingSpan
import unnamed.PaintProvider
import unnamed.ParagraphSpacingSpan
import unnamed.splitAtStops
import unnamed.TapActionSpan
import unnamed.findWordWrapPoint
import unnamed.getOffsetForAdvance
import unnamed.nextTextRenderer
import unnamed.resolveMeasuredSize
import unnamed.drawText
import unnamed.measureText
import unnamed.ThreadUtils

/**
 * Lays out and draws one line of [source] between [start] and [end].
 * The lines that were split from the same paragraph share the paragraph's first renderer as [parent].
 */
class TextRenderer(context: PaintProvider, text: CharSequence, start: Int, end: Int) : BlockRenderer(context) {

    /**
     * The same TextPaint instance serves every renderer as scratch space, so its settings change
     * with each use and no caller may rely on them staying the same.
     */
    companion object {
        /**
         * Scratch paint shared by all text renderers
         */
        val sharedPaint = TextPaint()
            get() {
                // Every read of the shared paint goes through ThreadUtils.checkMainThread, because
                // one mutable paint is shared by all renderers.
                ThreadUtils.checkMainThread()
                return field
            }
    }

    /**
     * Source of text
     */
    val source: CharSequence = text

    /**
     * Spannable text must already be registered with an engine in RenderingLookup. Plain
     * CharSequence text skips this check.
     */
    init {
        if (text is Spannable) {
            require(RenderingLookup.getEngine(text) != null) { "You have to attach the spanned text to an engine" }
        }

        // Only Spannable text makes the renderer focusable, so only such renderers can receive key
        // events.
        isInEditMode(text is Spannable)
    }

    /**
     * First renderer of the paragraph, or null if this renderer starts the paragraph
     */
    private var parent: TextRenderer? = null

    /**
     * The IndentDrawSpans found in the current range. Null means they have not been looked up
     * since the last clearCaches.
     */
    @CachedField
    private var _IndentDrawSpans: List<IndentDrawSpan>? = null

    /**
     * One renderer for each InlineSpan in the range, obtained through spanData. onMeasure compares
     * this list with children to decide whether to rebuild the child list.
     */
    @CachedField
    private var _inlineRenderers: List<Renderer>? = null

    /**
     * BiDi cache
     */
    @CachedField
    private var bidiCache: Bidi? = null

    /**
     * Font metrics grown by MetricSpans. Null means they are not computed; clearCaches and a
     * change in range length reset it.
     */
    @CachedField
    private var fontMetricsCache: Paint.FontMetrics? = null

    /**
     * Text start
     */
    private var start: Int = start

    /**
     * Text end
     */
    private var end: Int = end

    /**
     * A cached value of the text width
     */
    @CachedField
    private var textWidthCache = -1f

    /**
     * The x position at which textLeftXCache was computed. getTextLeft reuses the cache only while
     * getX still equals it.
     */
    @CachedField
    private var lastX = -1

    /**
     * The start indent in pixels, or -1 while it is not computed. The indent and spacing caches
     * below use the same -1 convention.
     */
    @CachedField
    private var startIndent: Float = -1f

    @CachedField
    private var endIndent: Float = -1f

    @CachedField
    private var textLeftXCache: Float = -1f

    /**
     * Line height multiplier taken from a LineSpacingSpan that covers the whole range. It is 1
     * when no such span exists.
     */
    @CachedField
    private var lineSpacing: Float = -1f

    @CachedField
    private var beforeParagraphSpacing: Float = -1f

    @CachedField
    private var afterParagraphSpacing: Float = -1f

    /**
     * Zero-based line number of the text at start. drawLineNumber shows it plus one.
     */
    @CachedField
    private var lineNumber: Int = -1

    /**
     * The 1dp stroke draws the separator beside the numbers and is also counted in
     * getLineNumbersWidth.
     */
    private val lineNumberPaint: Paint = Paint().apply { strokeWidth = DensityUtils.dp(context, 1) }
    /**
     * Space placed on each side of a line number inside the numbers column.
     */
    private val lineNumberPadding: Float = DensityUtils.dp(context, 5)

    /**
     * Obtained per source through getOrCreate. It maps InlineSpans to their renderers in both
     * directions, so getInlineRenderer and getInlineSpan read the same data.
     */
    val spanData: TextData = TextData.getOrCreate(context, source)
    /**
     * Receives every event passed to onTouchEvent. Taps and long presses reach GestureListener
     * through it.
     */
    val gestureDetector: GestureDetector = GestureDetector(context, GestureListener())

    /**
     * Gets the end offset of this renderer
     */
    fun getEnd(): Int {
        return end
    }

    /**
     * Gets the start offset of this renderer
     */
    fun getStart(): Int {
        return start
    }

    /**
     * Changes the text range of this renderer.
     * A range of another length requests a new layout.
     *
     * @param start First character index in sequence (inclusive)
     * @param end Last character index in sequence (exclusive)
     */
    fun setRange(start: Int, end: Int) {
        // The new range is validated against source before any field changes.
        LineOffsetsKt.checkRange(source, start, end)

        val previousStart = getStart()
        val previousEnd = getEnd()

        // An unchanged range returns at once and keeps every cache.
        if (previousStart == start && previousEnd == end) {
            return
        }

        this.start = start
        this.end = end

        // A shift that keeps the length, for example 10..20 moved to 15..25, keeps the width,
        // indent and metric caches and drops only lineNumber and the Bidi. getBidi would otherwise
        // throw on the Bidi's old offsets.
        if (previousEnd - previousStart == end - start) {
            lineNumber = -1
            bidiCache = null
        } else {
            // A new length invalidates every cached measure. A layout request is added only if
            // none is pending, and then the paragraph is requested as well.
            clearCaches()
            if (!needsLayout()) {
                requestLayout()
            }

            requestParagraphLayout()
        }
    }

    override fun requestLayout() {
        // Every layout request for this line also asks LayoutRequester to lay out its paragraph
        // again.
        super.requestLayout()
        requestParagraphLayout()
    }

    /**
     * Positions the inline renderers along the line
     */
    override fun onLayout() {
        // Dropping the cached left edge makes getTextLeft recompute alignment with the position
        // set by this layout pass.
        textLeftXCache = -1f

        // The pen starts at the text's left edge for left-to-right text and at its right edge
        // otherwise, then moves toward the other side.
        val isLtr = getBidi().isLeftToRight()
        var currentX = if (isLtr) getTextLeft() else getTextRight()

        val text = getText()
        val start = getStart()
        val end = getEnd()
        val boundaries = emptyList<Int>()
        val textLength = text.length
        // Only InlineSpans overlapping the range are looked up. Text that is not Spanned has none,
        // so the whole range becomes plain runs.
        val spans = (text as? Spanned)?.getSpansInRange(start, end, InlineSpan::class.java) ?: emptyList()

        // Each run from splitAtStops is treated as either plain text or the extent of exactly one
        // InlineSpan. The filters keep spans that cover the whole run and drop a span that ends
        // exactly where the run starts, unless the run starts at the end of the text.
        splitAtStops(start, end, spans, boundaries, false).forEach { run ->
            val spansForRun = spans.asSequence()
                .filter { data -> data.getStart() <= run.getStart() }
                .filter { data -> data.getEnd() >= run.getEnd() }
                .filter { data -> data.getEnd() > run.getStart() || run.getStart() == textLength }
                .filter { data -> InlineSpan::class.java.isInstance(data.getSpan()) }
                .toList()

            val runStart = run.getStart()
            val runEnd = run.getEnd()
            val inlineSpans = spansForRun.map { data -> data.getSpan() as InlineSpan }

            // Two covering spans, or an inline span on an empty run, break the one-span-per-run
            // rule. The same check is made in onDraw, getTextWidth, measureWidth and
            // getOffsetForX.
            if (inlineSpans.size > 1 || runStart == runEnd && inlineSpans.isNotEmpty()) {
                throw IllegalStateException("InlineSpans can't be nested nor empty")
            }

            val inlineSpan = inlineSpans.firstOrNull()

            // Plain text is only measured here, so the pen can pass over it. Nothing is positioned
            // for it.
            if (inlineSpan == null) {
                val width = measureText(getContext(), getText(), runStart, runEnd, getBidi())

                if (isLtr) {
                    currentX += width
                } else {
                    currentX -= width
                }

                return@forEach
            }

            if (runStart == runEnd) {
                throw IllegalStateException("Empty inline spans is not supported")
            }

            // The inline renderer must already be a child of this renderer. onMeasure makes it one
            // before layout runs.
            val renderer = getInlineRenderer(inlineSpan)
            if (renderer.getParentRenderer() !== this) {
                throw IllegalStateException("The inline span's renderer has an invalid parent")
            }

            if (isLtr) {
                val width = renderer.getMeasuredWidth().toFloat()
                val inlineRenderer = getInlineRenderer(inlineSpan)

                if (inlineRenderer.getParentRenderer() !== this) {
                    throw IllegalStateException("The InlineSpan's renderer has an invalid parent")
                }

                // The renderer gets the pen as its left edge, this renderer's y and height, and
                // its own measured width. The pen then moves past it.
                inlineRenderer.layout(currentX.toInt(), getY(), inlineRenderer.getMeasuredWidth(), getHeight())

                currentX += width
            } else {
                // For right-to-left text the renderer's left edge is the pen minus its width. For
                // example, with the pen at 300 and a width of 40, it is placed at 260 and the pen
                // moves to 260.
                val updatedInlineX = currentX - renderer.getMeasuredWidth()
                val inlineRenderer = getInlineRenderer(inlineSpan)

                if (inlineRenderer.getParentRenderer() !== this) {
                    throw IllegalStateException("The InlineSpan's renderer has an invalid parent")
                }

                inlineRenderer.layout(updatedInlineX.toInt(), getY(), inlineRenderer.getMeasuredWidth(), getHeight())

                currentX -= renderer.getMeasuredWidth().toFloat()
            }
        }
    }

    /**
     * Requests a new layout of the paragraph
     */
    fun requestParagraphLayout() {
        LayoutRequester.requestLayout(this)
    }

    /**
     * Gets the spacing after the paragraph
     *
     * @return The paragraph spacing
     */
    fun getAfterParagraphSpacing(): Float {
        // A value other than -1 was already computed and is returned unchanged until clearCaches
        // runs.
        if (afterParagraphSpacing != -1f) {
            return afterParagraphSpacing
        }

        val spacing = getSpan(ParagraphSpacingSpan::class.java)?.getAfter()

        if (spacing != null) {
            getContext()
            // getValue() never returns
            spacing.getValue()
        }

        afterParagraphSpacing = 0f
        return afterParagraphSpacing
    }

    /**
     * Gets the y coordinate of the text baseline
     */
    fun getBaseline(): Float {
        // FontMetrics.top is negative, so subtracting it moves the baseline below y. For example,
        // y 100 and top -30 give 130. The first line of a paragraph adds its before spacing so
        // that spacing sits above the text.
        val baseline = getY() - getFontMetrics().top
        return if (isParagraphStart()) baseline + getBeforeParagraphSpacing() else baseline
    }

    /**
     * Draws this renderer's text, its line number and its indent spans
     */
    override fun onDraw(canvas: Canvas) {
        // The line number is drawn first, at the same baseline as the text.
        val baseLine = getBaseline()
        drawLineNumber(canvas, baseLine)

        val isLtr = getBidi().isLeftToRight()
        var currentX = if (isLtr) getTextLeft() else getTextRight()

        val text = getText()
        val start = getStart()
        val end = getEnd()
        val boundaries = emptyList<Int>()
        val textLength = text.length
        val spans = (text as? Spanned)?.getSpansInRange(start, end, InlineSpan::class.java) ?: emptyList()

        splitAtStops(start, end, spans, boundaries, false).forEach { run ->
            val spansForRun = spans.asSequence()
                .filter { data -> data.getStart() <= run.getStart() }
                .filter { data -> data.getEnd() >= run.getEnd() }
                .filter { data -> data.getEnd() > run.getStart() || run.getStart() == textLength }
                .filter { data -> InlineSpan::class.java.isInstance(data.getSpan()) }
                .toList()

            val runStart = run.getStart()
            val runEnd = run.getEnd()
            val inlineSpans = spansForRun.map { data -> data.getSpan() as InlineSpan }

            if (inlineSpans.size > 1 || runStart == runEnd && inlineSpans.isNotEmpty()) {
                throw IllegalStateException("InlineSpans can't be nested nor empty")
            }

            val inlineSpan = inlineSpans.firstOrNull()

            if (inlineSpan == null) {
                val width = measureText(getContext(), getText(), runStart, runEnd, getBidi())

                if (isLtr) {
                    // For left-to-right text the run is drawn at the pen and the pen then
                    // advances. For right-to-left text the pen moves back first, so drawText
                    // always receives the run's left edge.
                    drawText(getContext(), source, runStart, runEnd, getBidi(), canvas, currentX, baseLine)
                    currentX += width
                } else {
                    currentX -= width
                    drawText(getContext(), source, runStart, runEnd, getBidi(), canvas, currentX, baseLine)
                }

                return@forEach
            }

            if (runStart == runEnd) {
                throw IllegalStateException("Empty inline spans is not supported")
            }

            // Inline renderers are not drawn here. The pen only skips their measured width so the
            // text after them lines up with onLayout.
            val renderer = getInlineRenderer(inlineSpan)

            if (renderer.getParentRenderer() !== this) {
                throw IllegalStateException("The inline span's renderer has an invalid parent")
            }

            if (isLtr) {
                val width = renderer.getMeasuredWidth().toFloat()

                currentX += width
            } else {
                val width = renderer.getMeasuredWidth().toFloat()

                currentX -= width
            }
        }

        // The start indent spans from the renderer's start edge to the text, and the end indent
        // spans from the text to the renderer's end edge. Both areas are handed to each
        // IndentDrawSpan.
        val top = getStartY()
        val bottom = getEndY()
        val startIndentLeft: Float
        val startIndentRight: Float
        val endIndentLeft: Float
        val endIndentRight: Float

        if (getBidi().isLeftToRight()) {
            startIndentLeft = getStartX().toFloat()
            startIndentRight = getTextLeft()
            endIndentLeft = getTextRight()
            endIndentRight = getEndX().toFloat()
        } else {
            // For right-to-left text the start indent lies on the right, between the text's right
            // edge and getEndX, and the end indent lies on the left.
            startIndentRight = getEndX().toFloat()
            startIndentLeft = getTextRight()
            endIndentRight = getTextLeft()
            endIndentLeft = getStartX().toFloat()
        }

        val spannable = source as? Spannable

        // Indent decorations are drawn only for Spannable text that has a non-zero start or end
        // indent.
        if (spannable != null && (getStartIndent() != 0f || getEndIndent() != 0f)) {
            getIndentDrawSpans().forEach { span ->
                span.drawIndent(
                    getContext(), spannable, getStart(), getEnd(), canvas,
                    startIndentLeft, startIndentRight, endIndentLeft, endIndentRight, top.toFloat(), bottom.toFloat(), baseLine
                )
            }
        }
    }

    /**
     * Gets the spacing before the paragraph
     *
     * @return The paragraph spacing
     */
    fun getBeforeParagraphSpacing(): Float {
        if (beforeParagraphSpacing != -1f) {
            return beforeParagraphSpacing
        }

        // The spacing comes from a ParagraphSpacingSpan covering this renderer's whole range, as
        // getSpan requires.
        val spacing = getSpan(ParagraphSpacingSpan::class.java)?.getBefore()

        if (spacing != null) {
            getContext()
            // getValue() never returns
            spacing.getValue()
        }

        beforeParagraphSpacing = 0f
        return beforeParagraphSpacing
    }

    fun getInlineSpan(renderer: Renderer): InlineSpan? {
        // Reverse lookup from a child renderer back to the InlineSpan it was created for.
        return spanData.getSpan(renderer)
    }

    /**
     * Gets and possibly creates a Bidi
     */
    fun getBidi(): Bidi {
        // The Bidi is built lazily for the current range.
        if (bidiCache == null) {
            bidiCache = Bidi(source, getStart(), getEnd())
        }

        val bidi = bidiCache!!

        // A cached Bidi whose offsets differ from the range is rejected with an exception.
        // setRange drops the cache on every move to avoid this.
        if (bidi.getStartOffset() != getStart() || bidi.getEnd() != getEnd()) {
            throw IllegalStateException("The bidi is invalid")
        }

        return bidi
    }

    /**
     * Gets this renderer's end indent in pixels
     */
    fun getEndIndent(): Float {
        // The end indent is the IndentSpan's base end indent plus either its first-line or its
        // hanging end indent, each converted to pixels. For example, a base of 10px and a
        // first-line value of 5px give 15 on the first line, while later lines add the hanging
        // value instead.
        if (endIndent != -1f) {
            return endIndent
        }

        val span = getSpan(IndentSpan::class.java)

        if (span == null) {
            endIndent = 0f
            return endIndent
        }

        val indent = span.getStart()
        val firstLineIndent = span.getFirstLine()
        val otherLinesIndent = span.getHanging()

        endIndent = DensityUtils.convert(getContext(), indent.getEnd(), indent.getEndUnit(), Unit.PX)

        if (isParagraphStart()) {
            endIndent += DensityUtils.convert(getContext(), firstLineIndent.getEnd(), firstLineIndent.getEndUnit(), Unit.PX)
        } else {
            endIndent += DensityUtils.convert(getContext(), otherLinesIndent.getEnd(), otherLinesIndent.getEndUnit(), Unit.PX)
        }

        return endIndent
    }

    /**
     * Gets the font metrics of this renderer, grown to the largest text size of its metric spans
     */
    fun getFontMetrics(): Paint.FontMetrics {
        // Metrics computed once are reused until clearCaches runs.
        fontMetricsCache?.let { return it }

        val spanned = source as? Spanned
        val fontMetrics = if (spanned != null) {
            val metricSpans = spanned.getSpans(getStart(), getEnd(), MetricSpan::class.java)

            if (metricSpans.isEmpty()) {
                getPaint().fontMetrics
            } else {
                // The shared paint starts as a copy of this renderer's paint. Each MetricSpan then
                // updates it in turn without a reset in between, and the largest text size seen is
                // kept. For example, a base of 14 with spans setting 20 and 16 ends at 20.
                val paint = sharedPaint
                paint.set(getPaint())
                var maxTextSize = getPaint().textSize

                metricSpans.forEach { metricSpan ->
                    metricSpan.updateMetrics(getContext(), spanned, paint)
                    maxTextSize = Math.max(maxTextSize, paint.textSize)
                }

                paint.textSize = maxTextSize
                // The metrics come from the scratch paint with the largest size applied, together
                // with any other changes the spans made to it.
                paint.fontMetrics
            }
        } else {
            getPaint().fontMetrics
        }

        fontMetricsCache = fontMetrics
        return fontMetricsCache!!
    }

    fun getIndentDrawSpans(): List<IndentDrawSpan> {
        // The spans are looked up once and stored until clearCaches runs.
        return _IndentDrawSpans ?: getSpans(IndentDrawSpan::class.java).also { _IndentDrawSpans = it }
    }

    fun getInlineRenderers(): List<Renderer> {
        // Each InlineSpan in the range is mapped to its renderer through spanData, and the list is
        // stored until clearCaches runs.
        return _inlineRenderers ?: getSpans(InlineSpan::class.java).map { span -> getInlineRenderer(span) }.also { _inlineRenderers = it }
    }

    /**
     * Line numbers are shown only for renderers placed directly in the root renderer
     */
    fun hasLineNumbers(): Boolean {
        // Line numbers appear only while the engine is focused and only for a renderer whose
        // parent has no parent itself.
        if (getEngine().focused) {
            val parentRenderer = getParentRenderer()
            if (parentRenderer != null && parentRenderer.getParentRenderer() == null) {
                return true
            }
        }

        return false
    }

    /**
     * Gets the width of the line numbers column
     *
     * @return The line numbers space
     */
    fun getLineNumbersWidth(): Float {
        // The column holds the widest number, measured as the digits of the line count plus one,
        // for example "100" for 99 lines, plus padding on both sides and the separator stroke. It
        // is 0 when numbers are hidden.
        return if (hasLineNumbers()) getPaint().measureText((getContext().getLineCount() + 1).toString()) + lineNumberPadding * 2 + lineNumberPaint.strokeWidth else 0f
    }

    fun getLineSpacing(): Float {
        if (lineSpacing != -1f) {
            return lineSpacing
        }

        // A LineSpacingSpan covering the whole range supplies the multiplier. Without one it is 1.
        lineSpacing = getSpan(LineSpacingSpan::class.java)?.getSpacing() ?: 1f
        return lineSpacing
    }

    /**
     * Gets the ending of the last renderer in this paragraph.
     *
     * @return The ending
     */
    fun getParagraphEnd(): Int {
        // The loop follows next siblings until one ends the paragraph. isParagraphEnd is false
        // only when the next sibling is a TextRenderer, so the cast always holds.
        var currentRenderer: TextRenderer = this
        while (!currentRenderer.isParagraphEnd()) {
            currentRenderer = currentRenderer.getNextSibling() as TextRenderer
        }
        return currentRenderer.getEnd()
    }

    /**
     * Gets the first renderer of this renderer's paragraph, or null if this renderer starts it
     */
    fun getParentTextRenderer(): TextRenderer? {
        return parent
    }

    /**
     * Gets this renderer's start indent in pixels
     */
    fun getStartIndent(): Float {
        if (startIndent != -1f) {
            return startIndent
        }

        val span = getSpan(IndentSpan::class.java)

        if (span == null) {
            startIndent = 0f
            return startIndent
        }

        val indent = span.getStart()
        val firstLineIndent = span.getFirstLine()
        val otherLinesIndent = span.getHanging()

        startIndent = DensityUtils.convert(getContext(), indent.getStart(), indent.getStartUnit(), Unit.PX)

        if (isParagraphStart()) {
            startIndent += DensityUtils.convert(getContext(), firstLineIndent.getStart(), firstLineIndent.getStartUnit(), Unit.PX)
        } else {
            startIndent += DensityUtils.convert(getContext(), otherLinesIndent.getStart(), otherLinesIndent.getStartUnit(), Unit.PX)
        }

        return startIndent
    }

    fun getText(): CharSequence {
        return source
    }

    /**
     * Gets the x coordinate where the text starts on the left
     */
    fun getTextLeft(): Float {
        // The cached left edge is used only while the renderer's x is unchanged since it was
        // computed.
        if (lastX == getX() && textLeftXCache != -1f) return textLeftXCache
        val isLtr = getBidi().isLeftToRight()

        val alignment = getSpan(AlignmentSpan::class.java)?.getAlignment()
        // The indent on the left side is the start indent for left-to-right text and the end
        // indent otherwise. The right side takes the other one.
        val indentStart = if (isLtr) getStartIndent() else getEndIndent()
        val indentEnd = if (isLtr) getEndIndent() else getStartIndent()
        // startX lies after the numbers column and the left indent. endX puts the text against the
        // right indent. centerX centres the text width in the renderer width, offset by startX:
        // for example, width 400, text 100 and startX 20 give 170.
        val startX = getX() + getLineNumbersWidth() + indentStart
        val endX = getEndX() - getTextWidth() - indentEnd
        val centerX = (getWidth() - getTextWidth()) / 2 + startX
        val aligned = when (alignment) {
            // Without an AlignmentSpan the text follows its base direction.
            null -> if (isLtr) startX else endX
            Alignment.LEFT -> startX
            Alignment.CENTER -> centerX
            Alignment.RIGHT -> endX
            Alignment.JUSTIFIED -> TODO()
        }

        // The left edge is clamped so the text's right edge never passes getEndX.
        textLeftXCache = aligned.coerceAtMost(getEndX() - getTextWidth())
        lastX = getX()

        return textLeftXCache
    }

    fun getTextRight(): Float {
        // The right edge is the left edge plus the text width.
        return getTextLeft() + getTextWidth()
    }

    /**
     * Calculates the width of the text and the inline renderers
     *
     * @return The text width
     */
    fun getTextWidth(): Float {
        // The width is the sum of the plain runs' measured widths and the inline renderers'
        // measured widths. It is cached until clearCaches or a change in range length.
        if (textWidthCache != -1f) return textWidthCache

        textWidthCache = 0f

        val text = source
        val start = getStart()
        val end = getEnd()
        val boundaries = emptyList<Int>()
        val textLength = text.length
        val spans = (text as? Spanned)?.getSpansInRange(start, end, InlineSpan::class.java) ?: emptyList()

        splitAtStops(start, end, spans, boundaries, false).forEach { run ->
            val spansForRun = spans.asSequence()
                .filter { data -> data.getStart() <= run.getStart() }
                .filter { data -> data.getEnd() >= run.getEnd() }
                .filter { data -> data.getEnd() > run.getStart() || run.getStart() == textLength }
                .filter { data -> InlineSpan::class.java.isInstance(data.getSpan()) }
                .toList()

            val runStart = run.getStart()
            val runEnd = run.getEnd()
            val inlineSpans = spansForRun.map { data -> data.getSpan() as InlineSpan }

            if (inlineSpans.size > 1 || runStart == runEnd && inlineSpans.isNotEmpty()) {
                throw IllegalStateException("InlineSpans can't be nested nor empty")
            }

            val inlineSpan = inlineSpans.firstOrNull()

            if (inlineSpan == null) {
                val width = measureText(getContext(), source, runStart, runEnd, getBidi())

                textWidthCache += width

                return@forEach
            }

            val renderer = getInlineRenderer(inlineSpan)

            // The inline renderers must be measured before this width is asked for, which
            // onMeasure does through measureChildren.
            if (renderer.needsLayout()) {
                throw IllegalStateException("Inline renderers must be measured for the text width to be computed")
            }

            textWidthCache += renderer.getMeasuredWidth().toFloat()
        }

        return textWidthCache
    }

    override fun toString(): String {
        // The text of this line's range, without spans.
        return source.subSequence(getStart(), getEnd()).toString()
    }

    override fun getParentRenderer(): BlockRenderer? {
        return super.getParentRenderer()
    }

    /**
     * Gets the end of this renderer without its trailing whitespace.
     * With an unspecified width only a trailing line break is dropped.
     */
    fun getTrimmedEnd(): Int {
        // With an UNSPECIFIED width spec only one trailing newline is dropped, never going below
        // start. Otherwise, and when there is no spec, trailing whitespace is trimmed.
        val widthMeasureSpec = getLastWidthSpec()

        if (widthMeasureSpec != null && View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            val lastChar = source.getOrNull(getEnd() - 1)
            return if (lastChar == null || lastChar != '\n') getEnd() else (getEnd() - 1).coerceAtLeast(getStart())
        }

        var newEnd = getEnd() - 1

        // Trailing newlines, tabs, spaces and U+2028 are skipped. For example, "ab \n" over 0..4
        // gives 2, and a range of only whitespace gives start.
        while (newEnd >= getStart()) {
            when (source[newEnd]) {
                '\n', '\t', ' ', '\u2028' /* Line sep */ -> newEnd -= 1
                else -> return newEnd + 1
            }
        }

        return getStart()
    }

    /**
     * Checks if this renderer is the beginning of a paragraph
     *
     * @return True if renderer is a paragraph beginning false else
     */
    fun isParagraphStart(): Boolean {
        // Only the first line of a paragraph has no parent. reflow gives every later line the
        // first line as its parent.
        return parent == null
    }

    /**
     *  Checks if this renderer's line is the end of a paragraph
     *
     *  @return True if it is a paragraph ending, else false
     */
    fun isParagraphEnd(): Boolean {
        // A line ends its paragraph unless the next sibling is a TextRenderer of the same
        // paragraph. The last child is always an end.
        val nextSibling = getNextSibling()

        if (nextSibling is TextRenderer) {
            return !isSameParagraph(nextSibling)
        }

        return true
    }

    /**
     * Calculates the height of this line
     */
    fun measureHeight(): Int {
        // The font height is scaled by the line spacing. For example, top -30 and bottom 8 with
        // spacing 1.5 give 57. Paragraph spacing is added on the first and last lines, and the
        // result is raised to the tallest child before truncation to Int.
        var currentHeight = (getFontMetrics().bottom - getFontMetrics().top) * getLineSpacing()

        if (isParagraphStart()) {
            currentHeight += getBeforeParagraphSpacing()
        }

        if (isParagraphEnd()) {
            currentHeight += getAfterParagraphSpacing()
        }

        val maxHeightOfChildren = children.fold(currentHeight) { current: Float, child: Renderer -> Math.max(child.getMeasuredHeight().toFloat(), current) }

        return maxHeightOfChildren.toInt()
    }

    /**
     * Calculates the width of the whole paragraph from this line on
     */
    fun measureWidth(): Int {
        // The width covers the whole unbroken paragraph from this line's start to getParagraphEnd,
        // plus the numbers column and indents. It is rounded up so fractional text widths are not
        // cut off.
        var measuredWidth = getLineNumbersWidth() + getStartIndent() + getEndIndent()
        val text = source
        val start = getStart()
        val end = getParagraphEnd()
        val boundaries = emptyList<Int>()
        val textLength = text.length
        val spans = (text as? Spanned)?.getSpansInRange(start, end, InlineSpan::class.java) ?: emptyList()

        splitAtStops(start, end, spans, boundaries, false).forEach { run ->
            val spansForRun = spans.asSequence()
                .filter { data -> data.getStart() <= run.getStart() }
                .filter { data -> data.getEnd() >= run.getEnd() }
                .filter { data -> data.getEnd() > run.getStart() || run.getStart() == textLength }
                .filter { data -> InlineSpan::class.java.isInstance(data.getSpan()) }
                .toList()

            val runStart = run.getStart()
            val runEnd = run.getEnd()
            val inlineSpans = spansForRun.map { data -> data.getSpan() as InlineSpan }

            if (inlineSpans.size > 1 || runStart == runEnd && inlineSpans.isNotEmpty()) {
                throw IllegalStateException("InlineSpans can't be nested nor empty")
            }

            val inlineSpan = inlineSpans.firstOrNull()
            val width = if (inlineSpan == null) {
                // Plain runs are measured with a Bidi built for that run alone, because the cached
                // Bidi covers only this line's range.
                measureText(getContext(), source, runStart, runEnd, Bidi(source, runStart, runEnd))
            } else {
                val renderer = getInlineRenderer(inlineSpan)

                renderer.getMeasuredWidth().toFloat()
            }

            measuredWidth += width
        }

        return Math.ceil(measuredWidth.toDouble()).toInt()
    }

    /**
     * Breaks the paragraph into lines that fit the measured width,
     * reusing, creating or removing the following renderers of the paragraph
     */
    fun reflow() {
        // The break point is found for the width left after indents and the numbers column,
        // searching from this line's start to the paragraph end.
        val newEnd = breakText(getMeasuredWidth() - getStartIndent() - getEndIndent() - getLineNumbersWidth(), getStart(), getParagraphEnd())

        // An unchanged break needs no changes to this line or to the lines after it.
        if (newEnd == getEnd()) return

        // The end of the last following line in the same paragraph marks where the paragraph's
        // text stops.
        var currentRenderer: Renderer? = getNextSibling()
        var paragraphEnd = getEnd()

        while (currentRenderer is TextRenderer && isSameParagraph(currentRenderer)) {
            paragraphEnd = currentRenderer.getEnd()

            currentRenderer = currentRenderer.getNextSibling()
        }

        // The new end never goes past the current paragraph end.
        setRange(getStart(), Math.min(newEnd, paragraphEnd))

        // When this line now reaches the paragraph end, or the end of the text, every following
        // line of the paragraph is removed.
        if (getEnd() == source.length || getEnd() == paragraphEnd) {
            currentRenderer = getNextSibling()

            while (currentRenderer is TextRenderer && isSameParagraph(currentRenderer)) {
                val nextRenderer = currentRenderer.getNextSibling()

                currentRenderer.removeFromParent()

                currentRenderer = nextRenderer
            }
        } else {
            val nextSibling = getNextSibling()

            // Otherwise the next line of the paragraph is reused for the rest. If there is none, a
            // new renderer is linked right after this one.
            if (nextSibling is TextRenderer && isSameParagraph(nextSibling)) {
                nextSibling.setRange(getEnd(), paragraphEnd)
            } else {
                // Every added line points to the paragraph's first renderer, never to an
                // intermediate line, because isSameParagraph compares those parents.
                val newRenderer = TextRenderer(getContext(), source, getEnd(), paragraphEnd).also { it.parent = parent ?: this }

                getParentRenderer()!!.children.linkAfter(this, newRenderer)
            }
        }
    }

    override fun setParentRenderer(parentRenderer: BlockRenderer?) {
        // A renderer of Spannable text may only be placed in a FlowContainer. Detaching with a
        // null parent is always accepted.
        if (source is Spannable && parentRenderer != null && parentRenderer !is FlowContainer) {
            throw IllegalArgumentException("only FlowLayouts are allowed as parents of text renderers with spannable text")
        }

        super.setParentRenderer(parentRenderer)
    }

    /**
     * Gets the spans of the given type in this renderer's range
     */
    fun <T : Any> getSpans(type: Class<T>): List<T> {
        // Text that is not Spanned has no spans. Spans starting at or after end are dropped unless
        // the range is empty.
        val spanned = source as? Spanned ?: return emptyList()
        val spanData = spanned.getSpansInRange(getStart(), getEnd(), type) ?: return emptyList()

        return spanData
            .asSequence()
            .filter { data ->
                getStart() >= getEnd() || data.getStart() < getEnd()
            }
            .map { data -> data.getSpan() as T }
            .toList()
    }

    /**
     * Gets the first span of the given type that covers this renderer's whole range
     */
    fun <T : KindSpan> getSpan(type: Class<T>): T? {
        // Only a span covering the whole range counts. For example, a span over 5..20 applies to
        // the range 10..15 but not to 10..25.
        val spanned = source as? Spanned ?: return null
        val spanData = spanned.getSpansInRange(getStart(), getEnd(), type) ?: return null

        return spanData
            .asSequence()
            .find { data ->
                data.getStart() <= getStart() && getEnd() <= data.getEnd()
            }?.let { data -> data.getSpan() as T }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int, timestamp: Long): Boolean {
        // The children are rebuilt from the inline renderers whenever the lists differ. Each
        // renderer is first removed from its previous parent's children.
        if (children != getInlineRenderers()) {
            children.clear()

            getInlineRenderers().forEach { renderer ->
                renderer.getParentRenderer()?.children?.remove(renderer)
                children += renderer
            }
        }

        // Children are measured first because measureWidth and measureHeight read their measured
        // sizes. reflow then uses the dimension just set.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            resolveMeasuredSize(widthMeasureSpec, measureWidth()),
            resolveMeasuredSize(heightMeasureSpec, measureHeight())
        )
        reflow()

        return true
    }

    /**
     * Gets span and creates a renderer if it is not already created
     *
     * @param span The inline span
     * @return The renderer
     */
    fun getInlineRenderer(span: InlineSpan): Renderer {
        return spanData.getRenderer(span)
    }

    fun containsOffset(offset: Int): Boolean {
        // When nextTextRenderer finds a following renderer, the end offset is exclusive. On the
        // last line it is inclusive, so a caret at the end of the text belongs to that line.
        this.nextTextRenderer()?.let {
            return getStart() <= offset && getEnd() > offset
        } ?: kotlin.run {
            return getStart() <= offset && getEnd() >= offset
        }
    }

    fun drawLineNumber(canvas: Canvas, baseline: Float) {
        // The line number is taken from the previous sibling's stored number, plus one if the
        // character before start is '\n'. When that sibling is not a TextRenderer or has no number
        // yet, getLineOf counts it from the text.
        if (lineNumber == -1) {
            lineNumber = (previousSibling as? TextRenderer)?.lineNumber?.let { lineNumber ->
                when {
                    getStart() > 0 && source[getStart() - 1] == '\n' -> lineNumber + 1
                    else -> lineNumber
                }
            } ?: -1

            if (lineNumber == -1) {
                lineNumber = LineOffsetsKt.getLineOf(source, getStart())
            }
        }

        // The number is right-aligned in the column. The offset from getX is the column width less
        // padding, stroke and the number's own width: for example, a column whose digits measure
        // 30 and a number measuring 10 give an offset of 20. The separator is drawn one padding to
        // the right of the number, over the line's height.
        if (hasLineNumbers()) {
            val number = lineNumber + 1

            lineNumberPaint.textSize = getPaint().textSize
            lineNumberPaint.color = getPaint().color

            val width = getLineNumbersWidth()
            val textX = number.toString()
            val textWidth = getPaint().measureText(textX)
            val x = getX() + (width - (lineNumberPadding * 2 + lineNumberPaint.strokeWidth + textWidth))
            val y = baseline

            canvas.drawText(textX, x, y, lineNumberPaint)

            val lineX = x + textWidth + lineNumberPadding
            val lineY1 = getY().toFloat()
            val lineY2 = lineY1 + getHeight()

            canvas.drawLine(lineX, lineY1, lineX, lineY2, lineNumberPaint)

            getPaint().strokeWidth
        }
    }

    /**
     * Measures the children with the width left after the line numbers and the indents
     */
    fun measureChildren(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The children get the width left after the numbers column and indents, never below 0,
        // with the parent's mode kept.
        val i2 = (getLineNumbersWidth() + getStartIndent() + getEndIndent()).toInt()

        val newWidthMeasureSpecWithoutPadding = View.MeasureSpec.makeMeasureSpec(
            (View.MeasureSpec.getSize(widthMeasureSpec) - i2).coerceAtLeast(0),
            View.MeasureSpec.getMode(widthMeasureSpec)
        )

        children.forEach { renderer ->
            renderer.measure(newWidthMeasureSpecWithoutPadding, heightMeasureSpec, Long.MAX_VALUE)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The base class sees the event first. The result reported is the gesture detector's.
        super.onTouchEvent(event)

        return gestureDetector.onTouchEvent(event)
    }

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // Key events are handled only for Editable text. Key-up events return false.
        val editable = source as? Editable ?: return false

        if (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_MULTIPLE) {
            val ctrlPressed = event.isCtrlPressed

            // Arrow keys without Ctrl move the caret, or extend the selection when Shift is held.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !ctrlPressed) {
                if (event.isShiftPressed) {
                    CursorUtilsKt.extendSelectionDown(editable)
                } else {
                    CursorUtilsKt.moveCursorDown(editable)
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && !ctrlPressed) {
                if (event.isShiftPressed) {
                    CursorUtilsKt.extendSelectionUp(editable)
                } else {
                    CursorUtilsKt.moveCursorUp(editable)
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !ctrlPressed) {
                if (event.isShiftPressed) {
                    CursorUtilsKt.extendSelectionLeft(editable)
                } else {
                    CursorUtilsKt.moveCursorLeft(editable)
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !ctrlPressed) {
                if (event.isShiftPressed) {
                    CursorUtilsKt.extendSelectionRight(editable)
                } else {
                    CursorUtilsKt.moveCursorRight(editable)
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Backspace deletes the selection, or else the one character before the caret. At
                // offset 0 nothing is deleted, but the key is still reported as handled. Without a
                // selection the method returns false.
                val selectionStart = CursorUtilsKt.getSelectionStart(editable)

                if (selectionStart == -1) {
                    return false
                }

                val selectionEnd = CursorUtilsKt.getSelectionEnd(editable)

                if (selectionStart < selectionEnd) {
                    editable.delete(selectionStart, selectionEnd)
                } else if (selectionStart > 0) {
                    editable.delete(selectionStart - 1, selectionStart)
                }
            } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                // Forward delete removes the selection, or else the one character after the caret
                // when one exists.
                val selectionStart = CursorUtilsKt.getSelectionStart(editable)

                if (selectionStart == -1) {
                    return false
                }

                val selectionEnd = CursorUtilsKt.getSelectionEnd(editable)

                if (selectionStart < selectionEnd) {
                    editable.delete(selectionStart, selectionEnd)
                } else if (selectionStart < editable.length) {
                    editable.delete(selectionStart, selectionStart + 1)
                }
            } else if (keyCode == KeyEvent.KEYCODE_A && ctrlPressed) {
                // Ctrl+A selects the whole text.
                CursorUtilsKt.setSelection(editable, 0, editable.length)
            } else {
                val selectionStart = CursorUtilsKt.getSelectionStart(editable)

                if (selectionStart == -1) {
                    return false
                }

                val selectionEnd = CursorUtilsKt.getSelectionEnd(editable)
                var unicodeChar = event.unicodeChar

                // A key with no Unicode character, or a dead accent key, inserts nothing and is not
                // handled.
                if (unicodeChar == 0 || (unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                    return false
                }

                // The character is built from a code point, so a character outside the Basic
                // Multilingual Plane becomes a surrogate pair.
                var string = String(intArrayOf(unicodeChar), 0, 1)

                // Typing replaces a selection, or inserts at the caret when there is none.
                if (selectionStart < selectionEnd) {
                    editable.replace(selectionStart, selectionEnd, string)
                } else {
                    editable.insert(selectionStart, string)
                }
            }

            return true
        }

        return false
    }

    /**
     * Finds the offset where a line of the given width starting at start ends
     */
    fun breakText(width: Float, start: Int, end: Int): Int {
        // Word-wrap search delegated to findWordWrapPoint with this renderer's paint.
        return findWordWrapPoint(getContext(), getPaint(), width, source, start, end)
    }

    /**
     * Checks if the given renderer belongs to the same paragraph as this one
     */
    fun isSameParagraph(renderer: TextRenderer): Boolean {
        // The first line of a paragraph matches lines whose parent is itself. A later line matches
        // lines that share its parent.
        val paragraphParent = parent
        return if (paragraphParent == null) renderer.parent == this else renderer.parent == paragraphParent
    }

    /**
     * @param x A global x coordinate from root
     * @return The text offset at the given x coordinate
     */
    fun getOffsetForX(x: Float): Int {
        // The runs are walked as in onDraw, moving the same pen, until one contains x.
        val isLtr = getBidi().isLeftToRight()
        var currentX = if (isLtr) getTextLeft() else getTextRight()

        val text = getText()
        val start = getStart()
        val end = getEnd()
        val boundaries = emptyList<Int>()
        val textLength = text.length
        val spans = (text as? Spanned)?.getSpansInRange(start, end, InlineSpan::class.java) ?: emptyList()

        splitAtStops(start, end, spans, boundaries, false).forEach { run ->
            val spansForRun = spans.asSequence()
                .filter { data -> data.getStart() <= run.getStart() }
                .filter { data -> data.getEnd() >= run.getEnd() }
                .filter { data -> data.getEnd() > run.getStart() || run.getStart() == textLength }
                .filter { data -> InlineSpan::class.java.isInstance(data.getSpan()) }
                .toList()

            val runStart = run.getStart()
            val runEnd = run.getEnd()
            val inlineSpans = spansForRun.map { data -> data.getSpan() as InlineSpan }

            if (inlineSpans.size > 1 || runStart == runEnd && inlineSpans.isNotEmpty()) {
                throw IllegalStateException("InlineSpans can't be nested nor empty")
            }

            val inlineSpan = inlineSpans.firstOrNull()

            if (inlineSpan == null) {
                val width = measureText(getContext(), getText(), runStart, runEnd, getBidi())

                if (isLtr) {
                    val runRight = currentX + width

                    if (x >= currentX && x <= runRight) {
                        // Inside a plain run each visual part is checked. The advance is measured
                        // from the part's left edge for left-to-right parts and from its right
                        // edge for right-to-left parts, and the offset is clamped to
                        // getTrimmedEnd.
                        traverseVisually(source, runStart, runEnd, getContext(), getBidi(), currentX, getBaseline()) { paint, partStart, partEnd, isRtl, left, right, _, _ ->
                            if (x >= left && x <= right) {
                                val advance = if (!isRtl) x - left else -(x - right)
                                return paint.getOffsetForAdvance(source, partStart, partEnd, isRtl, advance).coerceAtMost(getTrimmedEnd())
                            }
                        }
                    }

                    currentX = runRight
                } else {
                    val runLeft = currentX - width

                    if (x >= runLeft && x <= currentX) {
                        traverseVisually(source, runStart, runEnd, getContext(), getBidi(), runLeft, getBaseline()) { paint, partStart, partEnd, isRtl, left, right, _, _ ->
                            if (x >= left && x <= right) {
                                val advance = if (!isRtl) x - left else -(x - right)
                                return paint.getOffsetForAdvance(source, partStart, partEnd, isRtl, advance).coerceAtMost(getTrimmedEnd())
                            }
                        }
                    }

                    currentX = runLeft
                }

                return@forEach
            }

            if (runStart == runEnd) {
                throw IllegalStateException("Empty inline spans is not supported")
            }

            val renderer = getInlineRenderer(inlineSpan)

            if (renderer.getParentRenderer() !== this) {
                throw IllegalStateException("The inline span's renderer has an invalid parent")
            }

            if (isLtr) {
                val runRight = currentX + renderer.getMeasuredWidth()

                if (x >= currentX && x <= runRight) {
                    val inlineRenderer = getInlineRenderer(inlineSpan)
                    val intX = x.toInt()

                    // An x inside an inline renderer maps to the renderer's nearer side. In
                    // left-to-right text the left half gives runStart and the right half gives
                    // runEnd; right-to-left text swaps them.
                    if (inlineRenderer.getStartX() <= intX && inlineRenderer.getEndX() >= intX) {
                        // The offset on the side of the inline renderer nearest to x
                        val closerToLeft = intX - inlineRenderer.getStartX() <= inlineRenderer.getEndX() - intX
                        return if (if (closerToLeft) getBidi().isLeftToRight() else !getBidi().isLeftToRight()) runStart else runEnd
                    }
                }

                currentX += renderer.getMeasuredWidth()
            } else {
                if (x >= currentX - renderer.getMeasuredWidth() && x <= currentX) {
                    val inlineRenderer = getInlineRenderer(inlineSpan)
                    val intX = x.toInt()

                    if (inlineRenderer.getStartX() <= intX && inlineRenderer.getEndX() >= intX) {
                        val closerToLeft = intX - inlineRenderer.getStartX() <= inlineRenderer.getEndX() - intX
                        return if (if (closerToLeft) getBidi().isLeftToRight() else !getBidi().isLeftToRight()) runStart else runEnd
                    }
                }

                currentX -= renderer.getMeasuredWidth()
            }
        }

        // When no run contains x, a point before the text's start side gives start. Any other
        // point gives the trimmed end.
        return if (getBidi().isLeftToRight()) {
            if (x < getTextLeft()) getStart() else getTrimmedEnd()
        } else {
            if (x > getTextRight()) getStart() else getTrimmedEnd()
        }
    }

    /**
     * Text renderers of editable text take the keys once touched.
     */
    fun isInEditMode(editMode: Boolean) {
        // Focusability follows edit mode. onKeyEvent still handles only Editable text.
        focusable = editMode
    }

    /**
     * Forgets what was measured of the text, after its spans changed, and lays it out again.
     */
    fun rebuild() {
        // Every cache is dropped before the layout request, so the next pass measures everything
        // from the spans again.
        clearCaches()
        requestLayout()
    }

    private fun clearCaches() {
        _IndentDrawSpans = null
        _inlineRenderers = null
        bidiCache = null
        fontMetricsCache = null
        textWidthCache = -1f
        startIndent = -1f
        endIndent = -1f
        textLeftXCache = -1f
        lineSpacing = -1f
        beforeParagraphSpacing = -1f
        afterParagraphSpacing = -1f
        lineNumber = -1
    }

    /**
     * Same as rebuild.
     */
    fun refresh() = rebuild()

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        // A long press selects the word around the offset. following gives its end, or the text
        // length when it returns DONE, and preceding that end gives its start. For example, in
        // "hello world" offset 7 gives 11 and then 6, selecting "world".
        override fun onLongPress(e: MotionEvent) {
            if (getText() is Spannable) {
                // The touch x is shifted by the scroll offset, because getOffsetForX expects an x
                // measured from the root.
                val offset = getOffsetForX(getContext().getScrollX() + e.x)
                val wordBreakIterator = BreakIterator.getWordInstance()
                wordBreakIterator.setText(java.text.StringCharacterIterator(getText().toString()))

                val selectionEnd = wordBreakIterator.following(offset).let { if (it == BreakIterator.DONE) getText().length else it }
                val selectionStart = wordBreakIterator.preceding(selectionEnd)

                CursorUtilsKt.setSelection(getText() as Spannable, selectionStart, selectionEnd)
            }
        }

        // A tap puts the caret at the offset in Editable text and fires every TapActionSpan at
        // that offset. The view is invalidated and the tap is reported as handled in every case.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val offset = getOffsetForX(getContext().getScrollX() + e.x)

            if (offset != -1) {
                if (getText() is Editable) {
                    CursorUtilsKt.setCursor(getText() as Spannable, offset)
                }

                val tapSpans = (getText() as? Spanned)?.getSpans(offset, offset, TapActionSpan::class.java) ?: emptyList()

                tapSpans.forEach { span ->
                    span.onTap()
                }
            }

            getContext().invalidate()

            return true
        }
    }
}
