/*
 * Holds a tint color list and a blend mode, each with a flag marking it as set; reset returns all
 * four fields to null and false.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public class TintInfo {
    public ColorStateList tint;
    public boolean hasTint;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;

    public void reset() {
        this.tint = null;
        this.hasTint = false;
        this.tintMode = null;
        this.hasTintMode = false;
    }
}
