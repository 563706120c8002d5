/*
 * Ease-out quintic curve f(t) = 1 + (t − 1)^5, so f(0) = 0, f(1) = 1 and f(0.5) = 0.96875. Motion
 * starts fast and slows toward the end.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {

    /***************************************************************************************
     * float Methods
     **************************************************************************************/
    @Override
    public float getInterpolation(final float input) {
        return 1.0f + (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f);
    }
}
