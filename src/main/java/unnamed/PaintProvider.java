package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextPaint;

import com.daltalin.text.rendering.Renderer;
import com.daltalin.text.rendering.RenderingEngine;

/**
 * Drawing surface bound to an Android Context. Subclasses supply size, margins, paint and the
 * rendering engine.
 */
public abstract class PaintProvider extends ContextWrapper {
    public abstract void setSize(int w, int h);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void invalidateLayout();

    public abstract int getLeftMargin();

    public abstract int getTopMargin();

    public abstract int getRightMargin();

    public abstract TextPaint getPaint();

    public abstract RenderingEngine getEngine();

    /**
     * Looks up the engine on each call, so the valid index range is whatever the current engine
     * accepts.
     */
    public final Renderer getRenderer(int index) {
        return this.getEngine().getRendererAt(index);
    }

    public abstract void refresh();

    public PaintProvider(Context context) {
        super(context);
    }
}
