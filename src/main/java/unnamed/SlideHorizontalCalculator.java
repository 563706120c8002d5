/*
 * Gives a horizontal X position for a view in a slide transition: the view's current translation
 * shifted by the full width of the scene root. It shifts right when ViewCompat.n(sceneRoot) equals
 * LAYOUT_DIRECTION_RTL and left otherwise; translationX 0 with a 1080 px root gives −1080 in the
 * left case.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Slide;

public final class SlideHorizontalCalculator extends Slide.a {

    /***************************************************************************************
     * float Methods
     **************************************************************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public float b(final ViewGroup sceneRoot, final View view) {
        final boolean isRtl = ViewCompat.n(sceneRoot) == View.LAYOUT_DIRECTION_RTL;

        if (isRtl) {
            return view.getTranslationX() + sceneRoot.getWidth();
        }
        return view.getTranslationX() - sceneRoot.getWidth();
    }
}
