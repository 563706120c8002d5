/*
 * Builds animators that move a CircularRevealWidget's reveal circle and supplies a listener that
 * wraps the widget. On API 21 and above, the property animator is paired with the platform
 * circular reveal on the same view so both run together. On older versions, only the property
 * animator is returned.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Methods for interacting with animators that reveal a {@link CircularRevealWidget}'s clip area
 * for transitions.
 */
public final class CircularRevealCompat {

  public static Animator.AnimatorListener createCircularRevealListener(
      CircularRevealWidget circularRevealWidget) {
    return new WidgetAnimatorListener(circularRevealWidget);
  }

  public static Animator createCircularRevealAnimator(
      CircularRevealWidget circularRevealWidget,
      float centerX,
      float centerY,
      float endRadius) {
    // Animates the widget's reveal property to the given center and end radius, using the widget's
    // own evaluator to blend RevealInfo values.
    ObjectAnimator revealAnimator =
        ObjectAnimator.ofObject(
            circularRevealWidget,
            CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
            CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
            new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius));

    // The platform reveal takes its start radius from the widget's current RevealInfo, so callers
    // must set one first, and the View cast requires the widget to be a View.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CircularRevealWidget.RevealInfo revealInfo = circularRevealWidget.getRevealInfo();
      if (revealInfo == null) {
        throw new IllegalStateException(
            "Caller must set a non-null RevealInfo before calling this.");
      }

      // The center is truncated to whole pixels, so 10.7 becomes 10 here while the property
      // animator keeps 10.7.
      Animator revealCircularAnimator =
          ViewAnimationUtils.createCircularReveal(
              (View) circularRevealWidget,
              (int) centerX,
              (int) centerY,
              revealInfo.radius,
              endRadius);

      AnimatorSet set = new AnimatorSet();
      set.playTogether(revealAnimator, revealCircularAnimator);
      return set;
    } else {
      return revealAnimator;
    }
  }

}
