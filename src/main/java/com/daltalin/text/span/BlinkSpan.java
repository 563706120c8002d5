/*
 * Hides the span's text during the off phase of a blink by reading a visibility flag kept in the
 * text's span store, so every blink span on one text blinks in step. On the first paint of the
 * text, it creates one repeating animator, starts it, registers a BlinkUpdateListener built with
 * the same text, and stores the animator under the animator key. Each later paint finds the stored
 * animator and only reads the visible flag. Text that is not a Spannable has no store, so its
 * paint is never changed.
 */
package com.daltalin.text.span;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.animation.LinearInterpolator;

import com.daltalin.text.Spannable;
import com.daltalin.text.Spanned;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.BlinkUpdateListener;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.KindSpan;
import unnamed.PaintProvider;
import unnamed.SpanStoreProvider;

/**
 * Blinks text.
 */
public final class BlinkSpan extends KindSpan implements AppearanceSpan {

    public static String animatorKey = "com.daltalin.text.key.BLINK_ANIMATOR";
    public static String visibleKey = "com.daltalin.text.key.BLINK_VISIBLE";

    public static final class Companion {
        public Companion(){
            super();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * ORs bit 24 into the inherited kind. For example, an inherited kind of 3 becomes 3 | 16777216
     * = 16777219, which keeps blink spans apart from kinds without that bit.
     */
    public final int kind = super.getKind() | (1 << 24);

    @NotNull
    public static final String getVisibleKey(){
        return visibleKey;
    }

    @Override
    public void updateAppearance(@NotNull PaintProvider context, @NotNull Spanned text, @NotNull TextPaint paint) {
        Spannable spannable = null;

        // Only a Spannable can reach a span store, so a plain Spanned falls through and keeps its
        // paint untouched.
        spannable = text instanceof Spannable ? (Spannable) text : null;
        if (spannable != null) {
            // Check to see if we have a blink animator set up yet.
            Object currentAnimator = SpanStoreProvider.getSpanStore(spannable).get(animatorKey);

            // Only the first call for a given text creates an animator. Later calls find it in the
            // store and reuse it, so several blink spans never start competing cycles.
            if (currentAnimator == null) {
                ValueAnimator blinkAnimator = ValueAnimator.ofInt(0, 100);
                blinkAnimator.setDuration(1000);
                blinkAnimator.setInterpolator(new LinearInterpolator());
                // A repeat count of -1 means the animator repeats without end. With RESTART, each
                // one-second pass counts 0 to 100 linearly and then jumps back to 0.
                blinkAnimator.setRepeatCount(-1);
                blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
                blinkAnimator.addUpdateListener(new BlinkUpdateListener(spannable));
                blinkAnimator.start();
                SpanStoreProvider.getSpanStore(spannable).put(animatorKey, blinkAnimator);
            }

            Boolean visible = (Boolean) SpanStoreProvider.getSpanStore(spannable).get(visibleKey);

            // A missing flag counts as visible, so the text stays drawn until a false value is
            // stored. Only false turns the paint transparent.
            if (!(visible != null ? visible : true)) {
                paint.setColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getKind() {
        return this.kind;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Every BlinkSpan equals every other, which fits hashCode, since it hashes the constant
        // string "Blink".
        return other instanceof BlinkSpan;
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        return "Blink";
    }
}
