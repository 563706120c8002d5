/*
 * Exposes a view's clip bounds as an animatable Rect property, reading and writing through
 * ViewCompat so an animator can change the clip rectangle.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class ClipBoundsProperty extends Property<View, Rect> {
    public ClipBoundsProperty(Class type, String name) {
        super(type, name);
    }

    @Override
    public Rect get(View view) {
        return ViewCompat.getClipBounds(view);
    }

    @Override
    public void set(View view, Rect clipBounds) {
        ViewCompat.setClipBounds(view, clipBounds);
    }
}
