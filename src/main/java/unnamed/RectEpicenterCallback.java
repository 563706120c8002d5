/*
 * Transition epicenter callback that returns the same Rect given at construction for every
 * transition, so later changes made to that Rect are seen by transitions.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;

import androidx.fragment.app.FragmentTransitionImpl;

public class RectEpicenterCallback extends Transition.EpicenterCallback {
   public final Rect epicenter;
   public final FragmentTransitionImpl host;

   public RectEpicenterCallback(FragmentTransitionImpl host, Rect epicenter) {
      this.host = host;
      this.epicenter = epicenter;
   }

   @Override
   public Rect onGetEpicenter(Transition transition) {
      return this.epicenter;
   }
}
