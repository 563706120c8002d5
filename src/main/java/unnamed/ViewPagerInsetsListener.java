package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Custom listener for supporting window insets with ViewPagers.
 */
public class ViewPagerInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPager viewPager;
    public final Rect insetsRect;

    /**
     * @param viewPager The ViewPager we're listening for insets on.
     */
    public ViewPagerInsetsListener(ViewPager viewPager) {
        this.viewPager = viewPager;
        insetsRect = new Rect();
    }

    /**
     * ViewPager children overlap, so each child gets the same full insets, not what a sibling left
     * unconsumed.
     */
    @Override public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        WindowInsetsCompat defaultInsets = ViewCompat.onApplyWindowInsets(v, insets);
        if (defaultInsets.isConsumed()) {
            // If we're consuming all inset values then we shouldn't continue further.
            return defaultInsets;
        }

        Rect rect = insetsRect;
        rect.left = defaultInsets.getSystemWindowInsetLeft();
        rect.top = defaultInsets.getSystemWindowInsetTop();
        rect.right = defaultInsets.getSystemWindowInsetRight();
        rect.bottom = defaultInsets.getSystemWindowInsetBottom();

        // Dispatch the insets to each child view of the ViewPager and keep the minimum insets
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            WindowInsetsCompat newInsets = ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), defaultInsets);
            // Each side keeps the smallest value any child reported. If one child leaves left at
            // 24 and another at 0, the result is 0.
            rect.left =  Math.min(newInsets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(newInsets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(newInsets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(newInsets.getSystemWindowInsetBottom(), rect.bottom);
        }

        // Return the insets replaced by the minimum values of the children
        return defaultInsets.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }
}
