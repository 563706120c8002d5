package com.daltalin.text.span;

import com.daltalin.text.Spanned;
import com.daltalin.text.rendering.Renderer;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

/**
 * A span that causes the span's text to be displayed in a block.
 */
public interface BlockSpan {
    /**
     * Create the renderer that will draw this block
     *
     * @param context The context this render block exists in.
     * @param text The text we're rendering.
     */
    public abstract Renderer createRenderer(@NotNull PaintProvider context, @NotNull Spanned text);
}
