package unnamed;

import android.view.View;

import com.daltalin.tree.PathView;

/**
 * Keeps the view so the scroll can be posted and run later as a Runnable.
 */
public final class ScrollToBottomTask implements Runnable {
    public final PathView view;

    public ScrollToBottomTask(PathView view) {
        this.view = view;
    }

    // Scrolls the path view's scroller to its right end.
    @Override
    public final void run() {
        view.getScrollView().fullScroll(View.FOCUS_RIGHT);
    }
}
