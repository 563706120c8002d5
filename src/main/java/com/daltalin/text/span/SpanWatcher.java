package com.daltalin.text.span;

import com.daltalin.text.Spannable;

/**
 * Receives notifications about spans being added to, moved within or removed from a Spannable.
 */
public interface SpanWatcher extends NoCopySpan {
    /**
     * Called when `what` has been added to `text` between `nextStart` and `nextEnd`.
     */
    void onSpanAdded(Spannable text, Span what, int nextStart, int nextEnd, int flags, boolean prev);
    /**
     * Called when the range of `span` changed from `lastStart`..`lastEnd` to `newStart`..`newEnd`.
     */
    public void onSpanChanged(Spannable text, Span span, int lastStart, int lastEnd, int lastFlags, int newStart, int newEnd, int newFlags, boolean isModification);

    /**
     * Called when `what`, which ran from `lastStart` to `lastEnd`, has been removed from `text`.
     */
    public void onSpanRemoved(Spannable text, Span what, int lastStart, int lastEnd, int lastFlags, boolean isModification);
}
