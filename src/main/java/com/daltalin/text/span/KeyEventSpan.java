/*
 * Contract for spans handed a key code and KeyEvent with the paint context and text, returning a
 * boolean.
 */
package com.daltalin.text.span;

import android.view.KeyEvent;

import com.daltalin.text.Spannable;

import org.jetbrains.annotations.NotNull;

import unnamed.PaintProvider;

public interface KeyEventSpan {
    boolean onKeyEvent(@NotNull PaintProvider context, @NotNull Spannable text, int keyCode, @NotNull KeyEvent event);
}
