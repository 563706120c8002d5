package com.daltalin.text.span;

import com.daltalin.text.Spannable;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Span {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(){
            super();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public int kind;

    /**
     * This one counter is shared by every span and starts at 1. AtomicInteger keeps ids unique
     * even when spans are created on several threads.
     */
    public static AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Each span takes the next id when it is constructed.
     */
    public int spanId = idCounter.getAndIncrement();

    @NotNull
    public Span self = this;

    public int getKind() {
        return this.kind;
    }

    public final int claimId() {
        // A fresh id is taken and self is reset, so later calls return the same id again.
        if (this.self != this) {
            // claim a new id
            spanId = idCounter.getAndIncrement();
            self = this;
        }

        return spanId;
    }

    /**
     * This is called to notify you that the ranges for this span have changed.
     */
    
    public void onRangeChanged(@NotNull Spannable text, int lastStart, int lastEnd, int lastFlags, int nextStart, int nextEnd,int flags, boolean modified) {
        Checks.checkNotNullParameter(text, "text");
    }

    /**
     * Called when this span is attached to [text]; this is where setup can be done.
     */
    
    public void onAttached(@NotNull Spannable text, int start, int end, int flags, boolean prev) {
        Checks.checkNotNullParameter(text, "text");
    }

    /**
     * This span is no longer part of [text].
     */
    
    public void onDetached(@NotNull Spannable text, int previousStart, int previousEnd, int previousFlags, boolean willRemove) {
        Checks.checkNotNullParameter(text, "text");
    }

}
