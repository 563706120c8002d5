package com.daltalin.text.span;

import android.graphics.Canvas;

import com.daltalin.text.Spannable;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

/**
 * Span that draws its own indent graphics for the start..end range of the text onto the canvas.
 */
public interface IndentDrawSpan {
    /**
     * Draws an indent from this span covering the passed areas in the text.
     */
    void drawIndent(
            @NotNull PaintProvider paintProvider,
            @NotNull Spannable text,
            int start,
            int end,
            @NotNull Canvas canvas,
            float x,
            float lineTop,
            float lineBottom,
            float top,
            float bottom,
            float rightLimit,
            float firstLineIndent
    );
}
