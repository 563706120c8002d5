/*
 * Abstract context wrapper whose subclasses supply viewport size, scroll position, line count,
 * redraw and layout hooks, a TextPaint and a RenderingEngine. The concrete methods map other names
 * onto these. Width and height return the viewport size, left and top margins and the X and Y
 * offsets return the scroll offsets, and the right margin returns the viewport width. Padding is
 * always 0, and invalidateLayout and refresh both just call invalidate. getRenderer fetches the
 * renderer at the given index from the engine.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextPaint;

import com.daltalin.text.rendering.Renderer;
import com.daltalin.text.rendering.RenderingEngine;

public abstract class PaintProvider extends ContextWrapper {
    public abstract int getViewportWidth();

    public abstract int getViewportHeight();

    public abstract int getScrollX();

    public abstract int getScrollY();

    public abstract int getLineCount();

    public abstract void invalidate();

    public abstract void requestLayout();

    public abstract void scrollTo(int x, int y);

    public abstract TextPaint getTextPaint();

    public int getWidth() {
        return getViewportWidth();
    }

    public int getHeight() {
        return getViewportHeight();
    }

    public void invalidateLayout() {
        invalidate();
    }

    /**
     * The visible part of the content starts at the scroll offsets and is one viewport wide.
     */
    public int getLeftMargin() {
        return getScrollX();
    }

    public int getTopMargin() {
        return getScrollY();
    }

    public int getRightMargin() {
        return getViewportWidth();
    }

    public int getPadding() {
        return 0;
    }

    public TextPaint getPaint() {
        return getTextPaint();
    }

    public int getOffsetX() {
        return getScrollX();
    }

    public int getOffsetY() {
        return getScrollY();
    }

    public abstract RenderingEngine getEngine();

    public final Renderer getRenderer(int index) {
        return this.getEngine().getRendererAt(index);
    }

    public void refresh() {
        invalidate();
    }

    public PaintProvider(Context context) {
        super(context);
    }
}
