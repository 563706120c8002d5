/*
 * Supplies a Slide offset of the view's current horizontal translation plus the scene root width,
 * for example 0 + 1080 = 1080.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;

public final class SlideOffsetCalculator extends Slide.a {
    public SlideOffsetCalculator() {
        super(null);
    }

    @Override public float b(ViewGroup sceneRoot, View view) {
        return view.getTranslationX() + sceneRoot.getWidth();
    }
}
