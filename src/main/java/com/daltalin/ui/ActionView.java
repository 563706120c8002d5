/*
 * An image button styled for actions. Both constructors apply 12 dp of padding on every side, tint
 * the icon with the theme's colorOnPrimary and set a selectable background, and the two-argument
 * form also requires non-null attrs.
 */
package com.daltalin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.qamar.editor.cpp.R;
import unnamed.Checks;
import unnamed.DensityUtils;
import unnamed.ThreadUtils;

public class ActionView extends ImageButton {

    public ActionView(Context context) {
        super(context);

        Checks.checkParameterNotNull(context, "context");

        // The int cast truncates the converted value, so 12 dp at density 2.0 gives 24 px.
        int margin = (int) DensityUtils.dpToPx(getContext(), 12);
        setPadding(margin, margin, margin, margin);

        setColorFilter(ThreadUtils.resolveColor(getContext(), R.attr.colorOnPrimary));

        setBackgroundResource(R.drawable.selectable_item_background);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(attrs, "attrs");

        int margin = (int) DensityUtils.dpToPx(getContext(), 12);
        setPadding(margin, margin, margin, margin);

        setColorFilter(ThreadUtils.resolveColor(getContext(), R.attr.colorOnPrimary));

        setBackgroundResource(R.drawable.selectable_item_background);
    }

}
