/*
 * When an animation ends, completes the container's pending transition for the stored view,
 * unregisters itself from that animator, and hides the fragment's current view if one exists.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentTransitionEndListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final FragmentManager fragmentManager;
    public final Fragment fragment;
    public final View view;

    public FragmentTransitionEndListener(FragmentManager fragmentManager, ViewGroup container, View view, Fragment fragment) {
        this.fragmentManager = fragmentManager;
        this.container = container;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.container.endViewTransition(this.view);
        // Removing itself keeps this cleanup from running again if the animator is reused.
        animation.removeListener(this);
        View view = fragment.getView();
        if (view != null) {
            // 8 is View.GONE, so the view is hidden and takes no layout space.
            view.setVisibility(8);
        }
    }
}
