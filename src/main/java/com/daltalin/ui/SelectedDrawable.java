/*
 * A LayerDrawable built from caller-supplied layers, alongside a shared oval ShapeDrawable that a
 * static initializer creates once and fills with translucent white.
 */
package com.daltalin.ui;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SelectedDrawable extends LayerDrawable {

    public static final Companion Companion = new Companion(null);

    /**
     * Being static, this single instance is shared by every user, so changing its paint or bounds
     * affects each place it is drawn.
     */
    public static final ShapeDrawable ovalDrawable;

    public SelectedDrawable(Drawable[] layers) {
        super(layers);
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        Paint paint = drawable.getPaint();
        Checks.checkExpressionNotNull(paint, "paint");
        // The value is ARGB: alpha 0x44 (68 of 255, about 27% opaque) over white.
        paint.setColor(0x44FFFFFF);
        ovalDrawable = drawable;
    }

}
