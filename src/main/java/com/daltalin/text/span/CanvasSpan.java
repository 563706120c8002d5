package com.daltalin.text.span;

import android.graphics.Canvas;

import com.daltalin.text.Spannable;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

/**
 * The span draws onto the canvas itself, once before the text is drawn and once after it.
 */
public interface CanvasSpan {
    /**
     * Draw any under-text information this span is responsible for.
     *
     * @param context a context this drawing is taking place in.
     * @param text a text we're drawing from.
     * @param target the canvas we're drawing to.
     */
    void drawBackground(@NotNull PaintProvider context, @NotNull Spannable text, @NotNull Canvas target);

    /**
     * Draw any over-text information this span is responsible for.
     *
     * @param context a context this drawing is taking place in.
     * @param text a text we're drawing from.
     * @param target the canvas we're drawing to.
     */
    void drawForeground(@NotNull PaintProvider context, @NotNull Spannable text, @NotNull Canvas target);
}
