/*
 * Routes the base animator's callbacks to four abstract animations: add, remove, move and change.
 * Each callback compares the before and after values a and b, which are passed on as left and top.
 * A changed position becomes animateMove; otherwise it becomes an add or remove, or, in the
 * three-argument c, an immediate dispatchChangeFinished. The finished dispatchers and endAnimation
 * run their hook and then call c on the holder, while the starting dispatchers only run the hook.
 * Subclasses implement the four animate methods and may override the empty hooks.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ItemAnimator;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Maps the item animator callbacks onto add, remove, move and change animations.
 */
public abstract class BaseItemAnimator extends ItemAnimator {

    /**
     * When false, updated view holders are always reusable.
     */
    public boolean alwaysAnimate = true;

    @Override
    public boolean a(
		final ViewHolder viewHolder, final ItemHolderInfo beforeInfo, final ItemHolderInfo afterInfo
	) {
        // A null beforeInfo means there is no earlier position, so the holder is added; afterInfo
        // is dereferenced and must not be null. Example: before (0,100) and after (0,200) differ
        // in b, giving animateMove(holder, 0, 100, 0, 200).
        if (beforeInfo != null && (beforeInfo.a != afterInfo.a || beforeInfo.b != afterInfo.b)) {
            return animateMove(viewHolder, beforeInfo.a, beforeInfo.b, afterInfo.a, afterInfo.b);
		}
        return animateAdd(viewHolder);
	}

    @Override
    public boolean b(final ViewHolder viewHolder) {
        // With alwaysAnimate false this returns true whatever the holder's state; otherwise the
        // answer comes from viewHolder.p().
        return !alwaysAnimate || viewHolder.p();
	}

    @Override
    public boolean c(
		final ViewHolder viewHolder, final ItemHolderInfo beforeInfo, final ItemHolderInfo afterInfo
	) {
        // An unchanged position leaves nothing to animate, so the change is reported finished at
        // once and false is returned. Both infos must be non-null here.
        if (beforeInfo.a == afterInfo.a && beforeInfo.b == afterInfo.b) {
            dispatchChangeFinished(viewHolder);
            return false;
		}
        else {
            return animateMove(viewHolder, beforeInfo.a, beforeInfo.b, afterInfo.a, afterInfo.b);
		}
	}

    /**
     * The hook runs before c(viewHolder), so subclasses see the holder before the base animator is
     * told it is done; the change and remove dispatchers keep the same order.
     */
    public final void dispatchAddFinished(final ViewHolder viewHolder) {
        onAddFinished(viewHolder);
        c(viewHolder);
	}

    public final void dispatchAddStarting(final ViewHolder viewHolder) {
        onAddStarting(viewHolder);
	}

    public final void dispatchChangeFinished(final ViewHolder viewHolder) {
        onChangeFinished(viewHolder);
        c(viewHolder);
	}

    public final void dispatchMoveStarting(final ViewHolder viewHolder) {
        onMoveStarting(viewHolder);
	}

    public final void dispatchRemoveFinished(final ViewHolder viewHolder) {
        onRemoveFinished(viewHolder);
        c(viewHolder);
	}

    public final void dispatchRemoveStarting(final ViewHolder viewHolder) {
        onRemoveStarting(viewHolder);
	}

    @Override
    public boolean b(final ViewHolder viewHolder, final ItemHolderInfo beforeInfo, final ItemHolderInfo afterInfo) {
        final int fromLeft = beforeInfo.a;
        final int fromTop = beforeInfo.b;
        final View view = viewHolder.b;
        // afterInfo may be null; the view's current left and top then become the target.
        final int toLeft = afterInfo == null ? view.getLeft() : afterInfo.a;
        final int toTop = afterInfo == null ? view.getTop() : afterInfo.b;
        // If viewHolder.r() is true or the position is unchanged, the holder is removed. Otherwise
        // the view is first laid out at the target with its width and height kept, then moved from
        // the old spot. Example: before (0,300) with the view now at (0,100) gives layout at top
        // 100 and animateMove(holder, 0, 300, 0, 100).
        if (viewHolder.r() || (fromLeft == toLeft && fromTop == toTop)) {
            return animateRemove(viewHolder);
		}
        else {
            view.layout(toLeft, toTop, toLeft + view.getWidth(), toTop + view.getHeight());
            return animateMove(viewHolder, fromLeft, fromTop, toLeft, toTop);
		}
	}

    @Override
    public boolean a(
		final ViewHolder oldHolder, final ViewHolder newHolder, final ItemHolderInfo beforeInfo,
		final ItemHolderInfo afterInfo
	) {
        final int fromLeft = beforeInfo.a;
        final int fromTop = beforeInfo.b;

        final int toLeft;
        final int toTop;
        // When newHolder.z() is true the target equals the start, so animateChange gets no
        // displacement.
        if (newHolder.z()) {
            toLeft = beforeInfo.a;
            toTop = beforeInfo.b;
		}
        else {
            toLeft = afterInfo.a;
            toTop = afterInfo.b;
		}
        return animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
	}

    /**
     * Unlike endChangeAnimation below, this also calls c on the holder after the hook.
     */
    public final void endAnimation(final ViewHolder item, final boolean oldItem) {
        onAnimationEnded(item, oldItem);
        c(item);
	}

    public final void endChangeAnimation(final ViewHolder item, final boolean oldItem) {
        onChangeAnimationEnded(item, oldItem);
	}

    public abstract boolean animateChange(
		ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
		int toTop
	);

    // Hooks called when animations start or end; they do nothing by default.

    public void onAnimationEnded(final ViewHolder item, final boolean oldItem) {
	}

    public void onChangeAnimationEnded(final ViewHolder item, final boolean oldItem) {
	}

    public abstract boolean animateAdd(ViewHolder viewHolder);

    public abstract boolean animateMove(
		ViewHolder viewHolder, int fromLeft, int fromTop, int toLeft, int toTop
	);

    public abstract boolean animateRemove(ViewHolder viewHolder);

    public void onAddFinished(final ViewHolder item) {
	}

    public void onAddStarting(final ViewHolder item) {
	}

    public void onChangeFinished(final ViewHolder item) {
	}

    public void onMoveStarting(final ViewHolder item) {
	}

    public void onRemoveFinished(final ViewHolder item) {
	}

    public void onRemoveStarting(final ViewHolder item) {
	}
}
