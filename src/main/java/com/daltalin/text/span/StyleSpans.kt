package com.daltalin.text.span

import android.graphics.Typeface
import android.text.TextPaint
import com.daltalin.text.Spanned
import com.daltalin.text.TextDirection
import com.daltalin.utils.Unit
import unnamed.DensityUtils
import unnamed.KindSpan
import unnamed.PaintProvider

/** Bold text, in the bold style of the paint's typeface; bold glyphs are wider, so it changes the metrics too. */
class BoldSpan : KindSpan(), AppearanceSpan, MetricSpan {
    override fun updateAppearance(context: PaintProvider, text: Spanned, paint: TextPaint) {
        paint.typeface = Typeface.create(paint.typeface, Typeface.BOLD)
    }

    override fun updateMetrics(context: PaintProvider, text: Spanned, metrics: TextPaint) {
        metrics.typeface = Typeface.create(metrics.typeface, Typeface.BOLD)
    }

    override fun toString() = "Bold"
}

/** Slanted text. */
class ItalicSpan : KindSpan(), AppearanceSpan {
    override fun updateAppearance(context: PaintProvider, text: Spanned, paint: TextPaint) {
        paint.textSkewX = -0.25f
    }

    override fun toString() = "Italic"
}

/** Underlined text. */
class UnderlineSpan : KindSpan(), AppearanceSpan {
    override fun updateAppearance(context: PaintProvider, text: Spanned, paint: TextPaint) {
        paint.isUnderlineText = true
    }

    override fun toString() = "Underline"
}

/** Text in [color]. */
class ColorSpan(val color: Int) : KindSpan(), AppearanceSpan {
    override fun updateAppearance(context: PaintProvider, text: Spanned, paint: TextPaint) {
        paint.color = color
    }

    override fun toString() = "Color(${Integer.toHexString(color)})"
}

/** Text on a background of [color]. */
class BackgroundColorSpan(val color: Int) : KindSpan(), AppearanceSpan {
    override fun updateAppearance(context: PaintProvider, text: Spanned, paint: TextPaint) {
        paint.bgColor = color
    }

    override fun toString() = "BackgroundColor(${Integer.toHexString(color)})"
}

/** Text of [size] in [unit]. */
class SizeSpan(val size: Float, val unit: Unit) : KindSpan(), MetricSpan {
    override fun updateMetrics(context: PaintProvider, text: Spanned, metrics: TextPaint) {
        metrics.textSize = DensityUtils.convert(context, size, unit, Unit.PX)
    }

    override fun toString() = "Size($size $unit)"
}

/** Text [proportion] percent of the size around it. */
class RelativeSizeSpan(val proportion: Int) : KindSpan(), MetricSpan {
    override fun updateMetrics(context: PaintProvider, text: Spanned, metrics: TextPaint) {
        metrics.textSize = metrics.textSize * proportion / 100f
    }

    override fun toString() = "RelativeSize($proportion%)"
}

/** The writing direction of a paragraph. */
class TextDirectionSpan(val direction: TextDirection) : KindSpan() {
    override fun toString() = "TextDirection($direction)"
}
