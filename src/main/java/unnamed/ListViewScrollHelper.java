/*
 * Static scroll helpers for a ListView that call the platform methods on API 19 and above and
 * otherwise work them out from the visible child views.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

public final class ListViewScrollHelper {
/**
 * Whether the list can scroll up (negative {@code scrollDistance}) or down (positive).
 */
public static boolean canScroll(ListView list, int scrollDistance) {
        if (Build.VERSION.SDK_INT >= 19) {
            return list.canScrollList(scrollDistance);
		}
        final int childCount = list.getChildCount();
        // With no children laid out, neither direction counts as scrollable.
        if (childCount == 0) {
            return false;
		}
        final int firstVisiblePosition = list.getFirstVisiblePosition();
        if (scrollDistance > 0) {
            // Down: either items lie past the last visible one, or the last child's bottom extends
            // below the bottom padding edge. Example: first visible 10, 5 children, count 20 gives
            // 15 < 20, so true.
            return firstVisiblePosition + childCount < list.getCount() || list.getChildAt(childCount - 1).getBottom() > list.getHeight() - list.getListPaddingBottom();
		}
        else {
            final int top = list.getChildAt(0).getTop();
            // Up: either the first visible item is not position 0, or the first child's top sits
            // above the top padding.
            return firstVisiblePosition > 0 || top < list.getListPaddingTop();
		}
	}

/**
 * Scrolls the list by {@code y} pixels; on older platforms by reselecting the first visible item.
 */
public static void scrollBy(ListView listView, int y) {
        if (Build.VERSION.SDK_INT >= 19) {
            listView.scrollListBy(y);
		}
        else {
            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            // With no visible position or first child there is nothing to offset from, so the call
            // does nothing.
            if (firstVisiblePosition == -1) {
                return;
			}
            final View childAt = listView.getChildAt(0);
            if (childAt == null) {
                return;
			}
            // Reselects the first visible item with its top moved up by y. Example: top -20 and y
            // 50 give setSelectionFromTop(pos, -70).
            listView.setSelectionFromTop(firstVisiblePosition, childAt.getTop() - y);
		}
		return;
	}
}
