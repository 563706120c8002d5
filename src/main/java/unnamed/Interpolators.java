package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Shared time interpolators and linear interpolation helpers.
 */
public class Interpolators
{
    /**
     * The interpolator instances are shared by every caller, so they must not hold per-animation
     * state.
     */
    public static final TimeInterpolator linearInterpolator;
    public static final TimeInterpolator fastOutSlowInInterpolator;
    public static final TimeInterpolator linearOutSlowInInterpolator;
    public static final TimeInterpolator fastOutLinearInInterpolator;
    public static final TimeInterpolator decelerateInterpolator;

    static
    {
        linearInterpolator = new LinearInterpolator();
        fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
        fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
        decelerateInterpolator = new DecelerateInterpolator();
    }

    /**
     * Linearly interpolate between start and end values. Which is "distance" away from the start
     * value.
     * return the start when fraction {@code == 0f} and the end when it {@code == 1f}.
     *
     * If fraction not between {@code 0f - 1f} as default it let it interpolate beyond start/end.
     * This makes it extrapolate.
     *
     * No clamping happen at all.
     */
    public static int lerp(int a, int b, float t)
    {
        // Only the offset is rounded, so lerp(0, 10, 0.25f) gives 0 + round(2.5f) = 3; t = 2f
        // gives 20, since nothing is clamped.
        return a + Math.round(t * (b - a));
    }

    public static float lerp(float a, float b, float t)
    {
        // Same formula without rounding, so t = 0 returns exactly a.
        return a + t * (b - a);
    }
}
