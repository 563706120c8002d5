/*
 * Ties a circular-reveal widget's cache to an animation: the cache is built when the animation
 * starts and destroyed when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class WidgetAnimatorListener extends AnimatorListenerAdapter {
   public final CircularRevealWidget widget;

   public WidgetAnimatorListener(CircularRevealWidget circularRevealWidget) {
      this.widget = circularRevealWidget;
   }

   /**
    * Android also calls this after a cancel, so the cache is released either way.
    */
   public void onAnimationEnd(Animator animator) {
      this.widget.destroyCircularRevealCache();
   }

   public void onAnimationStart(Animator animator) {
      this.widget.buildCircularRevealCache();
   }
}
