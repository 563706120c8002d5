/*
 * Measures, lays out and draws one node of the rendering tree, kept in a NodeList as a sibling
 * under a BlockRenderer parent. Layout is tracked by two counters: requestLayout bumps layoutPass
 * up the parent chain to the engine, and a successful measure copies that value into
 * lastLayoutPass, so needsLayout is just their inequality. Callers measure first, then call layout
 * or layoutAbsolute to fix position and size, then draw, which forces the engine's root layout
 * until nothing is pending. Subclasses supply onMeasure, which must call setMeasuredDimension, and
 * onDraw; many operations throw once destroyed is set.
 */
package com.daltalin.text.rendering;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.daltalin.text.span.SpanWatcher;
import com.daltalin.text.span.TextWatcher;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BlockRenderer;
import unnamed.LayoutPass;
import unnamed.NodeList;
import unnamed.PaintProvider;
import unnamed.Positioning;
import unnamed.RelativePositioning;
import unnamed.StaticPositioning;
import unnamed.ThreadUtils;

public abstract class Renderer extends NodeList.Node<Renderer> {
    public final PaintProvider host;
    public BlockRenderer parent;

    public boolean destroyed;
    public Positioning positioning;
    /**
     * Bumped by requestLayout; it differs from lastLayoutPass while a new measure is owed.
     */
    public int layoutPass;
    /**
     * Starts at -1 against layoutPass 0, so a fresh renderer always needs layout.
     */
    public int lastLayoutPass;
    public boolean laidOut;

    public int layoutWidth;
    public int layoutHeight;
    public int measuredWidth;
    public int measuredHeight;
    /**
     * Holds the specs from the last real measurement and is null until then; a later measure with
     * different specs forces a new layout pass.
     */
    public Integer lastWidthSpec;
    public Integer lastHeightSpec;
    public boolean measuring;
    public boolean measureCalled;

    public boolean flagged;

    /**
     * Per-instance id drawn from the shared idCounter and used as the hash code; hashOwner records
     * which renderer the id was issued to.
     */
    public int hashValue;
    public Renderer hashOwner;

    public Renderer(PaintProvider host) {
        this.host = host;
        positioning = new StaticPositioning(this.host);
        lastLayoutPass = -1;
        hashValue = idCounter.getAndIncrement();
        hashOwner = this;
    }

    public void onSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    }

    public abstract boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec, long timeoutNs);

    public void onLayout() {}
    public void onPrepareLayout() {}

    public void onPrepareMeasure() {}

    public abstract void onDraw(Canvas canvas);

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public final void setMeasuredDimension(int width, int height) {
        // Width is stored before height is checked, so a negative height throws with the new width
        // kept and measureCalled still false.
        if (width < 0) {
            throw new IllegalArgumentException("Width can't be negative");
        }
        measuredWidth = width;
        if (height < 0) {
            throw new IllegalArgumentException("Height can't be negative");
        }
        measuredHeight = height;
        measureCalled = true;
    }

    public final int getHeight() {
        return layoutHeight;
    }

    public final int getWidth() {
        return layoutWidth;
    }

    public final int getOffsetX() {
        return getContext().getLeftMargin();
    }

    public final int getOffsetY() {
        return getContext().getTopMargin();
    }

    public final int getX() {
        return getPositioning().getX();
    }

    public final int getY() {
        return getPositioning().getY();
    }

    public final int getMeasuredWidth() {
        return measuredWidth;
    }

    public final int getMeasuredHeight() {
        return measuredHeight;
    }

    public final int getHostHeight() {
        return getContext().getHeight();
    }

    public final int getHostWidth() {
        return getContext().getRightMargin();
    }

    public final int getHostPadding() {
        return getContext().getPadding();
    }

    public final int getStartX() {
        return getX();
    }

    public final int getEndX() {
        return getX() + layoutWidth;
    }

    public final int getStartY() {
        return getY();
    }

    public final int getEndY() {
        return getY() + layoutHeight;
    }

    public final int getLeft() {
        return getOffsetX();
    }

    /**
     * Right and bottom edges add the host size to the margin offset; for example, left margin 16
     * with getHostWidth 300 gives 316.
     */
    public final int getRight() {
        return getOffsetX() + getHostWidth();
    }

    public final int getTop() {
        return getOffsetY();
    }

    public final int getBottom() {
        return getOffsetY() + getHostHeight();
    }

    public BlockRenderer getParentRenderer() {
        return parent;
    }

    public void setParentRenderer(BlockRenderer newParent) {
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        BlockRenderer oldParent = parent;
        // The old parent is detached before the self-parent check, so a throw below leaves this
        // renderer with no parent and out of the old child list.
        if (oldParent != null) {
            oldParent.getChildren().remove(this);
            parent = null;
        }

        if (this == newParent) {
            throw new IllegalArgumentException("A renderer can't be a parent to itself");
        }

        // Only the parent field is set; this does not add the renderer to the new parent's
        // children. Watchers register with the engine on attach and unregister on detach.
        parent = newParent;
        if (parent != null) {
            if (this instanceof TextWatcher) {
                getEngine().addTextWatcher((TextWatcher) this);
            }
            if (this instanceof SpanWatcher) {
                getEngine().addSpanWatcher((SpanWatcher) this);
            }
        } else {
            if (this instanceof TextWatcher) {
                getEngine().removeTextWatcher((TextWatcher) this);
            }
            if (this instanceof SpanWatcher) {
                getEngine().removeSpanWatcher((SpanWatcher) this);
            }
        }
    }

    public boolean focusable;

    /**
     * Whether key events go to this renderer once it is touched.
     */
    public boolean isFocusable() {
        return focusable;
    }

    /**
     * Whether the engine draws this renderer in its background pass.
     */
    public boolean drawsBackground() {
        return false;
    }

    /**
     * Whether the engine draws this renderer in its foreground pass.
     */
    public boolean drawsForeground() {
        return true;
    }

    /**
     * Asks for this renderer to be drawn again.
     */
    public void makeVisible() {
        invalidate();
    }

    public final boolean isAbsolute() {
        return getPositioning() instanceof LayoutPass;
    }

    public final boolean isFixed() {
        getPositioning();
        return false;
    }

    public final boolean isRelative() {
        return getPositioning() instanceof RelativePositioning;
    }

    public final boolean isAbsoluteOrFixed() {
        return isAbsolute() || isFixed();
    }

    public final boolean isStatic() {
        return getPositioning() instanceof StaticPositioning;
    }

    public final boolean isStaticOrRelative() {
        return isStatic() || isRelative();
    }

    public final boolean needsLayout() {
        // onPrepareMeasure runs on every check, so a subclass that requests layout from it is seen
        // before the counters are compared.
        onPrepareMeasure();
        return layoutPass != lastLayoutPass;
    }

    public void requestLayout() {
        // Each request bumps the pass on this renderer and on every ancestor; the root, having no
        // parent, asks the engine to post a layout.
        layoutPass++;
        laidOut = false;
        Renderer parent = getParentRenderer();
        if (parent != null) {
            parent.requestLayout();
        } else {
            getEngine().postLayout();
        }
    }

    public void invalidate() {
        // Invalidation climbs to the root, and only the root tells the host to invalidate.
        Renderer parent = getParentRenderer();
        if (parent != null) {
            parent.invalidate();
        } else {
            getContext().invalidateLayout();
        }
    }

    public final RenderingEngine getEngine() {
        return getContext().getEngine();
    }

    public final void layoutAbsolute() {
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        Positioning positioning = getPositioning();
        // Only LayoutPass positioning is accepted here; the size is the measured size, unchanged.
        if (!(positioning instanceof LayoutPass)) {
            throw new IllegalStateException("Renderer is not absolute or fixed");
        }
        onPrepareLayout();
        layoutWidth = measuredWidth;
        layoutHeight = measuredHeight;
        laidOut = true;
        onLayout();
    }

    public final void layout(int x, int y, int layoutWidth, int layoutHeight) {
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        Positioning positioning = getPositioning();
        // Static and relative renderers take their offset from the caller; any other positioning
        // throws here.
        if (positioning instanceof StaticPositioning) {
            onPrepareLayout();
            ((StaticPositioning) positioning).setOffset(x, y);
        } else if (positioning instanceof RelativePositioning) {
            onPrepareLayout();
            ((RelativePositioning) positioning).setOffset(x, y);
        } else {
            throw new IllegalStateException("Renderer is not static or relative");
        }
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;

        laidOut = true;
        onLayout();
        // A redraw is requested only if the new box overlaps the host area, using the same test
        // that draw enforces.
        if (isVisible()) {
            invalidate();
        }
    }

    public final void draw(Canvas canvas) {
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        if (!isVisible()) {
            throw new IllegalStateException("The renderer is not visible");
        }
        // Runs the engine's root layout repeatedly while this renderer still has a pending pass,
        // so onDraw never sees stale measurements; the loop returns only once needsLayout is
        // false.
        while (needsLayout()) {
            getEngine().layoutRoot();
        }
        onDraw(canvas);
    }

    public final boolean isVisible() {
        int ax = getStartX(), ax2 = getEndX();
        int bx = getLeft(), bx2 = getRight();

        int ay = getStartY(), ay2 = getEndY();
        int by = getTop(), by2 = getBottom();

        // Overlap test against the host rectangle, in which matching start or end edges also count
        // as visible; a box from 100 to 150 against 0 to 80 fails every clause.
        return ((ax <= bx && ax2 > bx) || (bx <= ax && bx2 > ax) || ax == bx || ax2 == bx2)
                && ((ay <= by && ay2 > by) || (by <= ay && by2 > ay) || ay == by || ay2 == by2);
    }

    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the engine to focus this renderer before handling the event; the focus result is
        // ignored.
        attachToEngine();
        return onTouchEvent(event);
    }

    public final void removeFromParent() {
        BlockRenderer parent = getParentRenderer();
        if (parent != null && parent.getChildren() != null) {
            // Removes this node from the list but leaves the parent field set.
            parent.getChildren().remove(this);
        } else {
            throw new IllegalStateException("No parent");
        }
    }

    public final PaintProvider getContext() {
        return host;
    }

    public final TextPaint getPaint() {
        return getContext().getTextPaint();
    }

    public final Renderer getNextSibling() {
        return getNext();
    }

    public final Renderer getPreviousSibling() {
        return getPrev();
    }

    public final boolean attachToEngine() {
        return getEngine().focusRenderer(this);
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final Positioning getPositioning() {
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        return positioning;
    }

    public final void setPositioning(Positioning positioning) {
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        this.positioning = positioning;
    }

    public final boolean isLaidOut() {
        return laidOut;
    }

    public final Integer getLastWidthSpec() {
        return lastWidthSpec;
    }

    public final void measure(int widthMeasureSpec, int heightMeasureSpec, long timeoutNs) {
        ThreadUtils.assertMainThread();
        if (destroyed) {
            throw new IllegalStateException("The renderer has been destroyed");
        }
        Integer lastWidthSpec = this.lastWidthSpec;
        Integer lastHeightSpec = this.lastHeightSpec;
        // Changed specs after a previous measure force a new pass and notify onSizeChanged, which
        // receives the raw measure specs rather than pixel sizes.
        if (lastWidthSpec != null && lastHeightSpec != null
                && (widthMeasureSpec != lastWidthSpec || heightMeasureSpec != lastHeightSpec)) {
            requestLayout();
            onSizeChanged(lastWidthSpec, lastHeightSpec, widthMeasureSpec, heightMeasureSpec);
        }
        // With the same specs and no pending pass, the cached measured size stands and onMeasure
        // is skipped.
        if (!needsLayout()) {
            return;
        }
        this.lastWidthSpec = widthMeasureSpec;
        this.lastHeightSpec = heightMeasureSpec;

        // Captured before onMeasure, so a requestLayout made during measuring leaves layoutPass
        // ahead of this value and triggers the re-measure below.
        int layoutPass = this.layoutPass;
        // Zeroed so that a failed or partial measure never reports sizes from an earlier pass.
        measuredWidth = 0;
        measuredHeight = 0;
        measureCalled = false;
        measuring = true;
        boolean success;
        long t = ThreadUtils.nanoTime();
        success = onMeasure(widthMeasureSpec, heightMeasureSpec, timeoutNs);
        timeoutNs -= ThreadUtils.nanoTime() - t;
        measuring = false;
        // Without setMeasuredDimension, running out of time or a false result returns quietly with
        // the pass still pending; an in-time, successful onMeasure that skipped the call is a
        // programming error.
        if (!measureCalled) {
            if (timeoutNs <= 0 || !success) {
                return;
            }
            throw new IllegalStateException("setMeasuredDimension() not called while measuring");
        }
        // Failure stores one less than the pass, so pass 3 gives 2 and needsLayout stays true for
        // a later retry; success stores 3.
        lastLayoutPass = success ? layoutPass : (layoutPass - 1);

        // Recursion ends when the budget is spent or when the last onMeasure requested no new
        // pass.
        if (timeoutNs > 0 && needsLayout()) {
            //measure again if some measurement request made by our measure calls
            measure(widthMeasureSpec, heightMeasureSpec, timeoutNs);
        }
    }

    public final void moveBefore(Renderer renderer) {
        BlockRenderer parent = getParentRenderer();
        if (parent == null) {
            throw new IllegalStateException("This renderer doesn't have a parent");
        }
        parent.getChildren().insertBefore(this, renderer);
    }

    public final int getRendererId() {
        // A fresh id is drawn only when hashOwner points elsewhere; otherwise the constructor's id
        // is reused, which keeps hashCode stable.
        if (hashOwner != this) {
            hashValue = idCounter.getAndIncrement();
            hashOwner = this;
        }
        return hashValue;
    }

    @Override
    public final int hashCode() {
        return getRendererId();
    }

    @Override
    public final boolean equals(Object obj) {
        // Identity equality, consistent with the per-instance id used by hashCode.
        return this == obj;
    }

    /**
     * Shared by all renderers and starting at 1; getAndIncrement keeps ids distinct across
     * threads.
     */
    public static AtomicInteger idCounter = new AtomicInteger(1);

    public static final class Companion {
    }
    public static final Companion Companion = new Companion();
    public static final String TAG = Renderer.class.getSimpleName();
}
