package com.daltalin.text.span;

import android.text.TextPaint;

import com.daltalin.text.Spanned;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

/**
 * Indicates that this span affects the text's metrics.
 */
public interface MetricSpan extends ControlSpan {
    /**
     * Adjusts the paint that measures text, just as AppearanceSpan adjusts the paint that draws
     * it.
     */
    void updateMetrics(@NotNull PaintProvider context, @NotNull Spanned text, @NotNull TextPaint metrics);
}
