package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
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
    @Override public Hf a(View v, Hf insets) {
        Hf defaultInsets = ViewCompat.b(v, insets);
        if (defaultInsets.g()) {
            // If we're consuming all inset values then we shouldn't continue further.
            return defaultInsets;
        }

        Rect rect = insetsRect;
        rect.left = defaultInsets.c();
        rect.top = defaultInsets.e();
        rect.right = defaultInsets.d();
        rect.bottom = defaultInsets.b();

        // Dispatch the insets to each child view of the ViewPager and keep the minimum insets
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Hf newInsets = ViewCompat.a(viewPager.getChildAt(i), defaultInsets);
            // Each side keeps the smallest value any child reported. If one child leaves left at
            // 24 and another at 0, the result is 0.
            rect.left =  Math.min(newInsets.c(), rect.left);
            rect.top = Math.min(newInsets.e(), rect.top);
            rect.right = Math.min(newInsets.d(), rect.right);
            rect.bottom = Math.min(newInsets.b(), rect.bottom);
        }

        // Return the insets replaced by the minimum values of the children
        return defaultInsets.a(rect.left, rect.top, rect.right, rect.bottom);
    }
}
