package com.daltalin.text.rendering;

import android.content.Context;
import android.text.TextPaint;

/**
 * An object that hosts the rendering engine.
 */
public interface RenderingHost {
    void invalidate();

    void requestLayout();

    /**
     * Only the top padding has a getter on this interface.
     */
    int getPaddingTop();

    /**
     * Gets the owner {@link Context} of the host.
     */
    Context getContext();

    TextPaint getTextPaint();

    void setSize(int width, int height);

    int getWidth();

    int getHeight();

    void refresh();

    void onLayoutComplete();

    void onScrollChanged(int x, int y);

    int getLineCount();
}
