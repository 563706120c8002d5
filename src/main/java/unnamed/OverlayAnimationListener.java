/*
 * Resets two fields of the action bar overlay layout whenever its animation finishes.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public class OverlayAnimationListener extends AnimatorListenerAdapter {
   public final ActionBarOverlayLayout layout;

   @Override
   public void onAnimationEnd(Animator animation) {
      // End and cancel clear the same state, so a cancelled animation leaves the layout just as a
      // completed one does.
      this.layout.x = null;
      this.layout.l = false;
   }

   @Override
   public void onAnimationCancel(Animator animation) {
      this.layout.x = null;
      this.layout.l = false;
   }

   public OverlayAnimationListener(ActionBarOverlayLayout layout) {
      super();
      this.layout = layout;
   }
}
