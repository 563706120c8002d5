/*
 * Configures a snackbar's SwipeDismissBehavior and pauses or restores the SnackbarManager timeout
 * for its callback as touches arrive. The constructor only tunes the behavior, and every touch
 * event reads the callback field, so it must be set before touches are handled.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarManager;

public class SnackbarSwipeHandler {
	public SnackbarManager.Callback callback;

	public SnackbarSwipeHandler(SwipeDismissBehavior<?> dismissBehavior) {
		// The fade runs from 0.1 to 0.6 of the view's width. Direction 0 is
		// SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END.
		dismissBehavior.setStartAlphaSwipeDistance(0.1F);
		dismissBehavior.setEndAlphaSwipeDistance(0.6F);
		dismissBehavior.setSwipeDirection(0);
	}

	public boolean isSnackbarView(View view) {
		return view instanceof BaseTransientBottomBar.SnackbarBaseLayout;
	}

	// Pauses the snackbar timeout while it is touched and restores it on release.
	public void onTouchEvent(CoordinatorLayout parent, View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A down pauses the timeout only when it lands inside the view's bounds, with the
				// coordinates truncated to int. Moves and all other actions change nothing.
				if (parent.isPointInChildBounds(view, (int)event.getX(), (int)event.getY())) {
					SnackbarManager.getInstance().pauseTimeout(callback);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				SnackbarManager.getInstance().restoreTimeoutIfPaused(callback);
				break;
		}
	}
}
