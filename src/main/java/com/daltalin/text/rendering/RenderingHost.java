package com.daltalin.text.rendering;

import android.content.Context;
import android.text.TextPaint;

/**
 * An object that hosts the rendering engine.
 */
public interface RenderingHost {
    void invalidate();

    void requestLayout();

    void postInvalidateOnAnimation();

    boolean awakenScrollBars();

    /**
     * Gets the owner {@link Context} of the host.
     */
    Context getContext();

    TextPaint getTextPaint();

    int getViewportWidth();

    int getViewportHeight();

    int getScrollX();

    int getScrollY();

    void scrollBy(int x, int y);

    void scrollTo(int x, int y);
}
