package unnamed;

import android.graphics.Rect;
import android.transition.Transition;

/**
 * Gives a platform transition a fixed epicenter; the same Rect instance is returned on every call.
 */
public class RectEpicenterCallback extends Transition.EpicenterCallback {
   public final Rect epicenter;
   public final PlatformTransitionHelper host;

   public RectEpicenterCallback(PlatformTransitionHelper host, Rect epicenter) {
      this.host = host;
      this.epicenter = epicenter;
   }

   @Override
   public Rect onGetEpicenter(Transition transition) {
      return this.epicenter;
   }
}
