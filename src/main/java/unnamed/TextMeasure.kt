package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.TextPaint
import android.view.View
import com.daltalin.text.Bidi
import com.daltalin.text.Spanned
import com.daltalin.text.rendering.Renderer
import com.daltalin.text.rendering.TextRenderer
import com.daltalin.text.span.AppearanceSpan
import com.daltalin.text.span.ControlSpan
import com.daltalin.text.span.MetricSpan
import com.daltalin.text.span.Span
import com.daltalin.text.traverseSpanData
import java.text.BreakIterator
import java.text.StringCharacterIterator
import unnamed.LineOffsetsKt.checkRange

// Re-entrancy flags handed to lock() by measure(), measureText(), drawText() and its visual traversal
var useBidi: Boolean = false
var useSpans: Boolean = false
var useAdvance: Boolean = false
var useTraversal: Boolean = false

private val measurePaint = TextPaint()
private val bidiPaint = TextPaint()
private val backgroundPaint = TextPaint().apply { style = Paint.Style.FILL }
@PublishedApi
internal val tempPaint = TextPaint()

fun measure(context: PaintProvider, start: Int, end: Int, text: CharSequence): Float =
    measure(context, context.paint, start, end, text)

/**
 * Measures the width of the text between [start] and [end], applying the first [MetricSpan]
 * of each span range.
 */
fun measure(context: PaintProvider, paint: TextPaint, start: Int, end: Int, text: CharSequence): Float {
    ThreadUtils.checkThread()
    return lock(::useBidi) {
        var totalWidth = 0f

        // Only the first MetricSpan of each range affects the width; stretches without one use
        // paint as given.
        text.traverseSpanData<MetricSpan>(start, end) { spanStart, spanEnd, spans ->
            val span = spans.firstOrNull()
            totalWidth += if (span == null) {
                paint.measureText(text, spanStart, spanEnd)
            } else {
                // measurePaint is a shared module-level paint, so it is reset from paint each time
                // before the span changes it, and paint itself is never modified.
                measurePaint.set(paint)
                span.updateMetrics(context, text as Spanned, measurePaint)
                measurePaint.measureText(text, spanStart, spanEnd)
            }
        }

        totalWidth
    }
}

/**
 * Measures the width of the text between [start] and [end] run by run, using the direction
 * of each [bidi] run.
 */
fun measureText(context: PaintProvider, text: CharSequence, start: Int, end: Int, bidi: Bidi): Float {
    ThreadUtils.checkThread()
    return lock(::useSpans) {
        // findRunIndex is only asked about offsets the bidi covers; both ends of the range must
        // lie inside it.
        require(bidi.startOffset <= start && bidi.end >= start && bidi.startOffset <= end && bidi.end >= end) {
            "The bidi should contain the range"
        }

        val paint = context.paint
        var totalWidth = 0f

        val startRun = bidi.findRunIndex(start)
        val endRun = bidi.findRunIndex(end)

        for (run in startRun..endRun) {
            val runStart = bidi.getRunStartOffset(run).coerceAtLeast(start)
            val runEnd = bidi.getRunEnd(run).coerceAtMost(end)
            val rtl = bidi.isRightToLeftAt(run)

            text.traverseSpanData<Span>(runStart, runEnd) { spanStart, spanEnd, spans ->
                val metricSpans = spans.mapNotNull { it as? MetricSpan }

                // bidiPaint is reset from paint for every span range, so metric changes from one
                // range never leak into the next.
                val p =
                    if (metricSpans.isEmpty()) paint else bidiPaint.also { p -> p.set(paint); metricSpans.forEach { span -> span.updateMetrics(context, text as Spanned, p) } }
                // The shaping context reaches one character boundary past each edge but is clamped
                // to start and end, so nothing outside the measured range affects the width.
                totalWidth += p.measureText(
                    text, spanStart, spanEnd,
                    precedingCharacterOffset(text, spanStart).coerceAtLeast(start),
                    followingCharacterOffset(text, spanEnd).coerceAtMost(end),
                    rtl
                )
            }
        }

        totalWidth
    }
}

/**
 * Returns the advance of the text between [start] and [end] within the given context range.
 */
fun Paint.measureText(
    text: CharSequence,
    start: Int,
    end: Int,
    contextStart: Int,
    contextEnd: Int,
    isRtl: Boolean
): Float {
    // getRunAdvance exists from API 23; older platforms measure without context or direction.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Passing end as the offset yields the advance of the whole start..end run.
        getRunAdvance(text, start, end, contextStart, contextEnd, isRtl, end)
    } else {
        measureText(text, start, end)
    }
}

/**
 * Resolves a size for the measure spec [mode] and [size]; a [desired] size of -1 means none.
 */
fun resolveMeasuredSize(mode: Int, size: Int, desired: Int): Int {
    return when (mode) {
        // For example, with AT_MOST 100, a desired 80 gives 80, and a desired -1 gives 100.
        View.MeasureSpec.AT_MOST -> if (desired != -1) minOf(desired, size) else size
        View.MeasureSpec.UNSPECIFIED -> if (desired != -1) desired else size
        View.MeasureSpec.EXACTLY -> size
        else -> throw IllegalArgumentException("Unknown measureSpec mode($mode)")
    }
}

fun resolveMeasuredSize(measureSpec: Int, desired: Int): Int =
    resolveMeasuredSize(View.MeasureSpec.getMode(measureSpec), View.MeasureSpec.getSize(measureSpec), desired)

/**
 * Draws the text between [start] and [end] run by run in visual order.
 *
 * @param canvas the canvas to draw the text on
 * @param x the left origin of the first character at the baseline
 * @param y the baseline y origin
 */
fun drawText(
    context: PaintProvider,
    text: CharSequence,
    start: Int,
    end: Int,
    bidi: Bidi,
    canvas: Canvas,
    x: Float,
    y: Float
) {
    lock(::useAdvance) {
        ThreadUtils.checkThread()
        lock(::useTraversal) {
            val paint = context.paint
            // Right to left text is drawn leftwards from its right edge
            var nextX = if (bidi.isLeftToRight) x else x + measureText(context, text, start, end, bidi)
            val rightToLeft = bidi.isRightToLeft
            checkRange(text, start, end)

            require(bidi.startOffset <= start && bidi.end >= start && bidi.startOffset <= end && bidi.end >= end) {
                "The bidi should contain the range"
            }

            val baseLTR = bidi.baseLevel == Bidi.LEVEL_LTR

            val startRun = bidi.findRunIndex(start)
            val endRun = bidi.findRunIndex(end)

            // Ascending order
            val default = startRun..endRun
            // Reverse order
            val reversed = endRun downTo startRun

            // Runs go in ascending order when the base level and the line direction agree,
            // otherwise descending.
            for (run in if ((baseLTR && !rightToLeft) || (!baseLTR && rightToLeft)) default else reversed) {
                val runStart = bidi.getRunStartOffset(run).coerceAtLeast(start)
                val runEnd = bidi.getRunEnd(run).coerceAtMost(end)
                val ltr = bidi.isLeftToRightAt(run)
                val rtl = !ltr
                // Spans in a run whose direction differs from the line's are visited in reverse.
                val reverse = if (rightToLeft) ltr else rtl

                text.traverseSpanData<ControlSpan>(runStart, runEnd, reverse = reverse) { spanStart, spanEnd, controlSpans ->
                    val p = if (controlSpans.isEmpty()) {
                        paint
                    } else {
                        tempPaint.set(paint)
                        tempPaint
                    }
                    for (span in controlSpans) {
                        when (span) {
                            is AppearanceSpan -> span.updateAppearance(context, text as Spanned, p)
                            is MetricSpan -> span.updateMetrics(context, text as Spanned, p)
                        }
                    }

                    val firstOffset = precedingCharacterOffset(text, spanStart).coerceAtLeast(start)
                    val lastOffset = followingCharacterOffset(text, spanEnd).coerceAtMost(end)

                    // The clamped context keeps this advance consistent with measureText() for the
                    // same range.
                    val advance = p.measureText(text, spanStart, spanEnd, firstOffset, lastOffset, rtl)
                    val (left, right) = if (bidi.isLeftToRight) {
                        Pair(nextX, nextX + advance)
                    } else {
                        // Right-to-left: the span occupies advance units left of nextX, and its
                        // left edge becomes the drawing origin and the next start.
                        Pair(nextX - advance, nextX)
                    }
                    nextX = left

                    val top = y + p.fontMetrics.top
                    val bottom = y + p.fontMetrics.bottom
                    // A bgColor of 0 is fully transparent, so the rectangle is skipped.
                    if (p.bgColor != 0) {
                        backgroundPaint.color = p.bgColor
                        canvas.drawRect(nextX, top, right, bottom, backgroundPaint)
                    }

                    // A trailing line break isn't drawn
                    var drawEnd = spanEnd
                    // For example, a span "ab\n" at 5..8 draws 5..7, and a span holding only "\n"
                    // draws nothing; the clamp keeps drawEnd from falling below spanStart.
                    val lastIndex = spanEnd - 1
                    if (text.getOrNull(lastIndex) == '\n') {
                        drawEnd = lastIndex.coerceAtLeast(spanStart)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        canvas.drawTextRun(
                            text, spanStart, drawEnd,
                            precedingCharacterOffset(text, spanStart), followingCharacterOffset(text, drawEnd),
                            nextX, y, rtl, p
                        )
                    } else {
                        canvas.drawText(text, spanStart, drawEnd, nextX, y, p)
                    }

                    // Left-to-right origins advance only after drawing, since the text is drawn
                    // from the span's left edge.
                    if (bidi.isLeftToRight) {
                        nextX = right
                    }
                }
            }
        }
    }
}

fun TextRenderer.nextTextRenderer(): TextRenderer? = nextTextRenderer(getText())

/**
 * Returns the next [TextRenderer] that renders the same [text].
 */
fun Renderer.nextTextRenderer(text: CharSequence): TextRenderer? =
    findNext { it is TextRenderer && it.getText() === text } as TextRenderer?

fun Renderer.findNext(predicate: (Renderer) -> Boolean): Renderer? {
    // Pre-order walk: children first, then siblings, then the siblings of ancestors.
    var renderer = NextRendererLookup(this)
    while (renderer != null) {
        if (predicate(renderer)) {
            return renderer
        }
        renderer = NextRendererLookup(renderer)
    }
    return null
}

fun Renderer.findPrevious(predicate: (Renderer) -> Boolean): Renderer? {
    var renderer = PreviousRendererLookup(this)
    while (renderer != null) {
        if (predicate(renderer)) {
            return renderer
        }
        renderer = PreviousRendererLookup(renderer)
    }
    return null
}

/**
 * Returns the character boundary preceding [offset], or [offset] itself if there is none.
 */
fun precedingCharacterOffset(text: CharSequence, offset: Int): Int {
    // A new character BreakIterator per call steps over whole grapheme clusters rather than single
    // chars.
    val breaker = BreakIterator.getCharacterInstance()
    breaker.setText(StringCharacterIterator(text.toString()))
    // DONE at the start of the text maps back to offset itself.
    return breaker.preceding(offset).let { if (it == BreakIterator.DONE) offset else it }
}

/**
 * Returns the offset after the character boundary following [offset], at most the text length.
 */
fun followingCharacterOffset(text: CharSequence, offset: Int): Int {
    val breaker = BreakIterator.getCharacterInstance()
    breaker.setText(StringCharacterIterator(text.toString()))
    // One past the next boundary, capped at the length; for example, in "abc" offset 1 gives 3,
    // and offset 3 gives DONE, so 3+1 is capped back to 3.
    return breaker.following(offset).let { if (it == BreakIterator.DONE) offset else it }.inc().coerceAtMost(text.length)
}

/**
 * Returns the offset between [start] and [end] that is closest to the [advance].
 */
fun Paint.getOffsetForAdvance(
    text: CharSequence,
    start: Int,
    end: Int,
    isRtl: Boolean,
    advance: Float
): Int {
    val contextStart = precedingCharacterOffset(text, start)
    val contextEnd = followingCharacterOffset(text, end)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getOffsetForAdvance(text, start, end, contextStart, contextEnd, isRtl, advance)
    } else {
        offsetForAdvanceCompat(this, text, start, end, advance)
    }
}

private fun offsetForAdvanceCompat(paint: Paint, text: CharSequence, start: Int, end: Int, advance: Float): Int {
    val measuredWidth = FloatArray(1)
    // breakText counts the chars that fit within advance and stores their width in measuredWidth.
    val offset = start + paint.breakText(text, start, end, true, advance, measuredWidth)
    // Nothing follows the fitted text, so there is no next character to round towards.
    if (offset == end) {
        return offset
    }
    val remaining = advance - measuredWidth[0]
    val next = offset + 1
    // Round to the nearer side of the next character
    return if (remaining < paint.measureText(text, offset, next) / 2) offset else next
}

/**
 * Returns the advance from [start] to [offset] of the run between [start] and [end].
 */
fun Paint.getRunAdvance(
    text: CharSequence,
    start: Int,
    end: Int,
    isRtl: Boolean,
    offset: Int
): Float {
    val contextStart = precedingCharacterOffset(text, start)
    val contextEnd = followingCharacterOffset(text, end)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getRunAdvance(text, start, end, contextStart, contextEnd, isRtl, offset)
    } else {
        runAdvanceCompat(this, text, start, offset)
    }
}

private fun runAdvanceCompat(paint: Paint, text: CharSequence, start: Int, offset: Int): Float =
    paint.measureText(text, start, offset)

/**
 * Returns the x of [offset] in the run laid out between [left] and [right].
 */
fun Paint.getOffsetX(
    start: Int,
    end: Int,
    offset: Int,
    text: CharSequence,
    isRtl: Boolean,
    left: Float,
    right: Float
): Float {
    return if (!isRtl) {
        left + getRunAdvance(text, start, end, false, offset)
    } else {
        // Right-to-left runs grow leftwards from right, so the advance is subtracted.
        right - getRunAdvance(text, start, end, true, offset)
    }
}

/**
 * Returns the offset at [x] in the run laid out between [left] and [right].
 */
fun Paint.getOffsetForX(
    start: Int,
    end: Int,
    text: CharSequence,
    isRtl: Boolean,
    left: Float,
    right: Float,
    x: Float
): Int {
    return if (!isRtl) {
        getOffsetForAdvance(text, start, end, false, x - left)
    } else {
        // Right-to-left advance is measured from the right edge towards x.
        getOffsetForAdvance(text, start, end, true, right - x)
    }
}
