/*
 * When a transition starts, calls the owner's replaceTargets with a null replacement list for each
 * of three transition objects that is non-null, each paired with the target list given beside it.
 */
package unnamed;

import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;

import java.util.ArrayList;

public class TransitionGroupListener implements Transition.TransitionListener {
   public final FragmentTransitionSupport owner;

   /**
    * Each object is paired with the targets list that follows it; any of the three objects may be
    * null, in which case its list is left untouched.
    */
   public final Object firstObject;

   public final ArrayList firstTargets;

   public final Object secondObject;

   public final ArrayList secondTargets;

   public final Object thirdObject;

   public final ArrayList thirdTargets;

   public TransitionGroupListener(FragmentTransitionSupport owner, Object firstObject, ArrayList firstTargets, Object secondObject, ArrayList secondTargets, Object thirdObject, ArrayList thirdTargets) {
      this.owner = owner;
      this.firstObject = firstObject;
      this.firstTargets = firstTargets;
      this.secondObject = secondObject;
      this.secondTargets = secondTargets;
      this.thirdObject = thirdObject;
      this.thirdTargets = thirdTargets;
   }

   @Override
   public void onTransitionStart(Transition transition) {
      // Handled in the order first, second, third, each independently, so a null first object does
      // not stop the others.
      Object target = firstObject;
      if (target != null) {
         owner.replaceTargets(target, firstTargets, null);
      }

      target = secondObject;
      if (target != null) {
         owner.replaceTargets(target, secondTargets, null);
      }

      target = thirdObject;
      if (target != null) {
         owner.replaceTargets(target, thirdTargets, null);
      }
   }

   /**
    * Only onTransitionStart reacts; the other callbacks ignore the event.
    */
   @Override
   public void onTransitionEnd(Transition transition) {
   }

   @Override
   public void onTransitionCancel(Transition transition) {
   }

   @Override
   public void onTransitionPause(Transition transition) {
   }

   @Override
   public void onTransitionResume(Transition transition) {
   }
}
