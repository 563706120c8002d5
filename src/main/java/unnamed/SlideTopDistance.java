/*
 * Makes a slide transition start one scene-root height above the view's current vertical
 * translation.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;

public final class SlideTopDistance extends Slide.b
{
	public SlideTopDistance ()
	{
		super (null);
	}

	@Override
	public float a (ViewGroup sceneRoot, View view)
	{
		float top = view.getTranslationY ();
		return top - sceneRoot.getHeight ();
	}
}
