/*
 * Stacks child renderers in one line, side by side when orientation is 0 and top to bottom
 * otherwise. onMeasure measures pending children under a shared time budget, then sizes this
 * layout from the sum or maximum of their measured sizes. onLayout places the children in list
 * order, starting from this layout's own position. onDraw draws only the children that overlap the
 * host's visible area. Layout and drawing both stop early, so they assume list order matches
 * on-screen order.
 */
package com.daltalin.text.rendering;

import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import unnamed.BlockRenderer;
import unnamed.TextMeasureKt;
import unnamed.ThreadUtils;

public class LinearLayout extends BlockRenderer {
    /** 0 lays the children out horizontally, any other value vertically. */
    public int orientation;

    @Override
    public void onLayout() {
        if (orientation == 0) {
            layoutHorizontal();
        } else {
            layoutVertical();
        }
    }

    public final void layoutHorizontal() {
        int x = getX();
        for (Renderer child : getChildren()) {
            // Stops at the first child still waiting for measurement, so that child and every
            // later one keep their previous position.
            if (child.needsLayout()) {
                break;
            }
            // Each child gets its measured width and the full layout height; widths 40 and 60
            // starting from x=10 place the children at 10 and 50.
            child.layout(x, getY(), child.getMeasuredWidth(), getHeight());
            x += child.getWidth();
        }
    }

    @Override
    public boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec, long timeoutNs) {
        // The size below is resolved even when the children ran out of time; only the returned
        // flag tells the caller.
        boolean measured = measureChildren(widthMeasureSpec, heightMeasureSpec, timeoutNs);
        int width = TextMeasureKt.resolveMeasuredSize(
                MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec),
                getContentWidth()
        );
        int height = TextMeasureKt.resolveMeasuredSize(
                MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
                getContentHeight()
        );
        setMeasuredDimension(width, height);
        return measured;
    }

    public final void layoutVertical() {
        int y = getY();
        for (Renderer child : getChildren()) {
            if (child.needsLayout()) {
                break;
            }
            child.layout(getX(), y, getWidth(), child.getMeasuredHeight());
            y += child.getHeight();
        }
    }

    public final boolean measureChildren(int widthMeasureSpec, int heightMeasureSpec, long timeoutNs) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Bounded modes, EXACTLY included, become AT_MOST with the same size, so children are
        // capped by these bounds but never forced to fill them.
        widthMeasureSpec = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);

        long timeBudget = timeoutNs;
        for (Renderer child : getChildren()) {
            if (!child.needsLayout()) {
                continue;
            }
            // The budget is shared: with 5 ms, children taking 3 ms and 2 ms leave 0, so the next
            // pending child makes this return false.
            if (timeBudget <= 0) {
                return false;
            }
            long t = ThreadUtils.nanoTime();
            child.measure(widthMeasureSpec, heightMeasureSpec, timeBudget);
            timeBudget -= ThreadUtils.nanoTime() - t;
        }
        return true;
    }

    public final int getContentHeight() {
        // Rows take the tallest child (heights 10 and 20 give 20); columns add the heights up
        // (giving 30).
        if (orientation == 0) {
            int height = 0;
            for (Renderer child : getChildren()) {
                height = Math.max(height, child.getMeasuredHeight());
            }
            return height;
        }
        int height = 0;
        for (Renderer child : getChildren()) {
            height += child.getMeasuredHeight();
        }
        return height;
    }

    public final int getContentWidth() {
        if (orientation == 0) {
            int width = 0;
            for (Renderer child : getChildren()) {
                width += child.getMeasuredWidth();
            }
            return width;
        }
        int width = 0;
        for (Renderer child : getChildren()) {
            width = Math.max(width, child.getMeasuredWidth());
        }
        return width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int l = getContext().getLeftMargin();
        int r = l + getContext().getRightMargin();
        int t = getContext().getTopMargin();
        int b = t + getContext().getHeight();
        boolean drawing = false;
        for (Renderer child : getChildren()) {
            if (!child.isLaidOut()) {
                break; //nothing to draw
            }

            int startX = child.getStartX();
            int endX = child.getEndX();

            int startY = child.getStartY();
            int endY = child.getEndY();

            // A child is visible when it overlaps the area on both axes or shares the area's start
            // or end edge; with l=0 and r=100, a child spanning 120 to 150 fails every clause.
            boolean visible = ((l <= startX && r > startX) || (startX <= l && endX > l) || startX == l || endX == r)
                    && ((t <= startY && b > startY) || (startY <= t && endY > t) || startY == t || endY == b);
            if (!visible) {
                // Once something has been drawn, the first invisible child ends the loop, because
                // visible children are taken to form one contiguous run.
                if (drawing) {
                    break; //no need to search further
                }
                //nothing to draw
                continue;
            }
            child.draw(canvas);
            drawing = true;
        }
    }

    protected LinearLayout() {
        super(null);
    }

    public static final class Companion {
    }

    public static final Companion Companion = new Companion();
}
