package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Android animators also call onAnimationEnd after a cancel, so this update runs on cancellation
 * too.
 */
public class RevealEndListener extends AnimatorListenerAdapter {
    public final FabTransformationBehavior behavior;
    public final CircularRevealWidget widget;

    public RevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget revealWidget) {
        super();
        this.behavior = behavior;
        this.widget = revealWidget;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The radius is set to Float.MAX_VALUE and the info is written back through setRevealInfo
        // rather than relying only on the fetched object.
        CircularRevealWidget.RevealInfo revealInfo = this.widget.getRevealInfo();
        revealInfo.radius = Float.MAX_VALUE;
        this.widget.setRevealInfo(revealInfo);
    }
}
