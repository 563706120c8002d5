/*
 * InsetDrawable whose four insets are fixed at construction. getPadding returns false without
 * filling the given rect, so the insets are not reported as padding.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class InsetDrawableWrapper extends InsetDrawable {
	public InsetDrawableWrapper(CardViewHelper cvh, Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
		super(drawable, insetLeft, insetTop, insetRight, insetBottom);
		owner = cvh;
	}

	// Reports no padding
	@Override
	public boolean getPadding(Rect padding) {
		return false;
	}

	public final CardViewHelper owner;
}
