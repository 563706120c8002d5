/*
 * Forwards each animation frame's float value to the drawable, first to updateState and then to
 * applyState with the bound state, and finally invalidates it so it redraws.
 */
package unnamed;

import android.animation.ValueAnimator;

public class DrawableAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	public final AnimatedDrawable.State animState;
	public final AnimatedDrawable drawable;

	public DrawableAnimatorListener (AnimatedDrawable drawable, AnimatedDrawable.State animState)
	{
		this.drawable = drawable;
		this.animState = animState;
	}

	@Override
	public void onAnimationUpdate (ValueAnimator animated)
	{
		// Throws ClassCastException unless the animator produces Float values.
		float state = (Float) animated.getAnimatedValue();
		drawable.updateState (state, animState);
		drawable.applyState (state, animState, false);
		drawable.invalidateSelf ();
	}
}
