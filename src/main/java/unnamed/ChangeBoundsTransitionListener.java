/*
 * Toggles layout suppression of a parent view group from transition callbacks: d turns it on, b
 * turns it off, and c turns it off unless ended is true, then hands this listener to the
 * transition's b method.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

public class ChangeBoundsTransitionListener extends TransitionListenerBase {
    public final ChangeBounds changeBounds;
    public final ViewGroup parent;
    public boolean ended = false;

    public ChangeBoundsTransitionListener(ChangeBounds changeBounds, ViewGroup parent) {
        this.changeBounds = changeBounds;
        this.parent = parent;
    }

    @Override
    public void b(Transition transition) {
        LayoutSuppression.setSuppressed(this.parent, false);
    }

    @Override
    public void c(Transition transition) {
        if (!this.ended) {
            LayoutSuppression.setSuppressed(this.parent, false);
        }
        transition.b(this);
    }

    @Override
    public void d(Transition transition) {
        LayoutSuppression.setSuppressed(this.parent, true);
    }
}
