package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.daltalin.filemanager.FileView;
import com.daltalin.tree.NodeList;

/**
 * Initiates scrolling of the file list to the given file's position
 */
 public final class ScrollToPositionRunnable implements Runnable {

	public ScrollToPositionRunnable(NodeList list, int position) {
		this.list = list;
		this.position = position;
	}

	@Override
	public final void run() {
		// Determine the height of the file view items by checking the height of the first visible item
		View visibleView = list.getListView().getChildAt(0);
		// Only a FileView child gives an item height. Otherwise nothing is scrolled.
		FrameLayout firstVisibleItem = (visibleView instanceof FileView ? (FileView) visibleView : null);

		if (firstVisibleItem != null) {
			int viewHeight = firstVisibleItem.getHeight();

			// Select the item so that the file's position ends up near the center of the list
			int listHeight = list.getListView().getHeight();
			int numVisibleElements = listHeight /viewHeight;
			// List 1000 px, items 100 px: 10 rows fit, so position 25 selects 20 and ends up
			// mid-list.
			int selectionPosition = position - numVisibleElements /2;
			// Near the top, the list is selected from its first row.
			if (selectionPosition < 0) {
				selectionPosition = 0;
			}
			list.getListView().setSelection(selectionPosition);
		}
	}

	public final NodeList list;
	public final int position;
}
