/*
 * Forwards each frame of a ValueAnimator to the behavior's c method, passing the stored
 * coordinator layout, app bar layout and the animator's current value, so the behavior is driven
 * once per animation tick.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetListener implements ValueAnimator.AnimatorUpdateListener {

  public final CoordinatorLayout coordinatorLayout;
  public final AppBarLayout appBarLayout;
  public final AppBarLayout.BaseBehavior behavior;

  public AppBarOffsetListener(AppBarLayout.BaseBehavior behavior, CoordinatorLayout coordinatorLayout,
      AppBarLayout appBarLayout) {
    this.behavior = behavior;
    this.coordinatorLayout = coordinatorLayout;
    this.appBarLayout = appBarLayout;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    // The animator must produce Integer values, as one built with ValueAnimator.ofInt does; any
    // other value type makes this cast throw ClassCastException.
    behavior.c(coordinatorLayout, appBarLayout, (Integer) animator.getAnimatedValue());
  }
}
