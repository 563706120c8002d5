package com.daltalin.text.span;

import android.text.TextPaint;

import com.daltalin.text.Spanned;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

/**
 * Indicates that this span affects the appearance of the text.
 */
public interface ContextSpan {

    /**
     * Update a paint used to draw this text.
     *
     * @param context The context in which things are updated.
     * @param text The text we're updating, for easy access for other spans for reference.
     * @param paint a paint to modify.
     */
    void onAttached(@NotNull PaintProvider context, @NotNull Spanned text, @NotNull TextPaint paint);
}
