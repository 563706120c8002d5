/*
 * Contract for spans handed a MotionEvent with the paint context and text, returning a boolean.
 */
package com.daltalin.text.span;

import android.view.MotionEvent;

import com.daltalin.text.Spannable;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

public interface TouchEventSpan {
    boolean onTouchEvent(@NotNull PaintProvider context, @NotNull Spannable text, @NotNull MotionEvent event);
}
