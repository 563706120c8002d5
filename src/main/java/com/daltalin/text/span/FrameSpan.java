/*
 * Abstract base for frame spans that adds no state of its own. Its onAttached override checks that
 * the text argument is non-null and then defers to Span.onAttached, so subclasses still receive
 * Span's attachment hook unchanged.
 */
package com.daltalin.text.span;

import com.daltalin.text.Spannable;

import org.jetbrains.annotations.NotNull;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class FrameSpan extends Span {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(){
            super();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onAttached(@NotNull Spannable text, int start, int end, int flags, boolean prev) {
        Checks.checkNotNullParameter(text, "text");
        super.onAttached(text, start, end, flags, prev);
    }
}
