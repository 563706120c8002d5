/*
 * Drives a repeating animation on ei. Start resets ei.h to 0. Each repeat calls ei.a with 1, the
 * holder and true, then calls the holder's l and j. If ei.i is set, it clears that flag, restarts
 * the animator with a 1332 ms duration and calls the holder's a with false; otherwise it adds 1 to
 * ei.h.
 */
package unnamed;

import android.animation.Animator;

public class ProgressAnimatorListener implements Animator.AnimatorListener {
    public final ei mOwner;
    public final ei.a mHolder;

    public ProgressAnimatorListener(ei owner, ei.a holder) {
        mOwner = owner;
        mHolder = holder;
    }

    @Override public void onAnimationStart(Animator animator) {
        mOwner.h = 0;
    }

    @Override public void onAnimationEnd(Animator animator) {
    }

    @Override public void onAnimationCancel(Animator animator) {
    }

    @Override public void onAnimationRepeat(Animator animator) {
        mOwner.a(1.f, mHolder, true);
        mHolder.l();
        mHolder.j();

        if (mOwner.i) {
            mOwner.i = false;
            animator.cancel();
            animator.setDuration(1332L);
            animator.start();

            mHolder.a(false);
        } else {
            mOwner.h += 1.f;
        }
    }
}
