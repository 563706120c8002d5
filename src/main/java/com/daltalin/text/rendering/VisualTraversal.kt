package com.daltalin.text.rendering

import android.text.TextPaint
import com.daltalin.text.Bidi
import com.daltalin.text.Spanned
import com.daltalin.text.span.AppearanceSpan
import com.daltalin.text.span.ControlSpan
import com.daltalin.text.span.MetricSpan
import com.daltalin.text.traverseSpanData
import unnamed.PaintProvider
import unnamed.followingCharacterOffset
import unnamed.measureText
import unnamed.precedingCharacterOffset

/**
 * Walks [start]..[end] of a line in visual order, as drawText draws it from [x]: per bidi run and
 * per stretch of the same control spans, [block] gets the paint of the stretch, its range, its
 * direction, its left and right edges, and its top and bottom around [baseline].
 */
inline fun traverseVisually(
    text: CharSequence,
    start: Int,
    end: Int,
    context: PaintProvider,
    bidi: Bidi,
    x: Float,
    baseline: Float,
    block: (paint: TextPaint, partStart: Int, partEnd: Int, isRtl: Boolean, left: Float, right: Float, top: Float, bottom: Float) -> kotlin.Unit
) {
    val rightToLeft = bidi.isRightToLeft()
    var nextX = if (bidi.isLeftToRight()) x else x + measureText(context, text, start, end, bidi)
    val startRun = bidi.findRunIndex(start)
    val endRun = bidi.findRunIndex(end)
    val runs = if (!rightToLeft) startRun..endRun else endRun downTo startRun
    for (run in runs) {
        val runStart = bidi.getRunStartOffset(run).coerceAtLeast(start)
        val runEnd = bidi.getRunEnd(run).coerceAtMost(end)
        val rtl = bidi.isRightToLeftAt(run)
        text.traverseSpanData<ControlSpan>(runStart, runEnd, reverse = rightToLeft != rtl) { spanStart, spanEnd, spans ->
            val paint = TextPaint(context.paint)
            for (span in spans) {
                when (span) {
                    is AppearanceSpan -> span.updateAppearance(context, text as Spanned, paint)
                    is MetricSpan -> span.updateMetrics(context, text as Spanned, paint)
                }
            }
            val advance = paint.measureText(
                text, spanStart, spanEnd,
                precedingCharacterOffset(text, spanStart).coerceAtLeast(start),
                followingCharacterOffset(text, spanEnd).coerceAtMost(end),
                rtl
            )
            val left = if (bidi.isLeftToRight()) nextX else nextX - advance
            val right = left + advance
            nextX = if (bidi.isLeftToRight()) right else left
            block(paint, spanStart, spanEnd, rtl, left, right, baseline + paint.fontMetrics.top, baseline + paint.fontMetrics.bottom)
        }
    }
}
