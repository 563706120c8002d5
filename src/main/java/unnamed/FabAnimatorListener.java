/*
 * Animator listener bound to one ExtendedFloatingActionButton, a shrink flag and an optional
 * callback. On start it calls the button class's static methods with the button and 0 plus the
 * flag, then with 2, then with the running animation. On end it calls them with 0 and with a null
 * animator, then calls onShown on the callback if one was given.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class FabAnimatorListener extends AnimatorListenerAdapter {
	public final ExtendedFloatingActionButton fab;
	public final boolean shrink;
	public final ExtendedFloatingActionButton.OnChangedCallback callback;
	
	@Override
	public void onAnimationEnd(Animator animation) {
		ExtendedFloatingActionButton.a(fab, 0);
		ExtendedFloatingActionButton.a(fab, (Animator)(null));
		if (callback != null) {
			callback.onShown(fab);
		}
		
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		ExtendedFloatingActionButton.a(fab, 0, shrink);
		ExtendedFloatingActionButton.a(fab, 2);
		ExtendedFloatingActionButton.a(fab, animation);
	}
	
	public FabAnimatorListener(ExtendedFloatingActionButton fab, boolean shrink, ExtendedFloatingActionButton.OnChangedCallback callback)
	{
		super();
		this.fab = fab;
		this.shrink = shrink;
		this.callback = callback;
	}
}
