/*
 * A toolbar that takes its background from the theme's colorPrimary attribute, uses a fixed popup
 * theme, and owns one ProgressBar. Both constructors run the same setup, creating the bar up front
 * but leaving it detached. setProgressBarEnabled then attaches the bar as a child view or removes
 * it.
 */
package com.daltalin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.qamar.editor.cpp.R;
import unnamed.Checks;

/**
 * Toolbar widget with an optional progress bar.
 */
public final class Toolbar extends androidx.appcompat.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);

        Checks.checkParameterNotNull(context, "context");

        TypedValue typedValue = new TypedValue();
        Context context1 = getContext();
        Checks.checkExpressionNotNull(context1, "context");

        // With resolveRefs set to true, references are followed, and resourceId is then used as
        // the background. If colorPrimary holds a literal color rather than a resource reference,
        // resourceId is 0, and setBackgroundResource(0) clears the background.
        context1.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        setBackgroundResource(typedValue.resourceId);
        setPopupTheme(R.style.AppTheme_PopupOverlay);
        progressBar = new ProgressBar(getContext());
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(attrs, "attrs");

        TypedValue typedValue = new TypedValue();
        Context context1 = getContext();
        Checks.checkExpressionNotNull(context1, "context");

        context1.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        setBackgroundResource(typedValue.resourceId);
        setPopupTheme(R.style.AppTheme_PopupOverlay);
        progressBar = new ProgressBar(getContext());
    }

    /**
     * Records the last requested state; whether the bar is attached as a child is what actually
     * shows it.
     */
    public boolean progressBarEnabled;

    public final ProgressBar progressBar;

    /**
     * Enabling adds the bar only when it has no parent yet, so enabling twice keeps a single bar.
     */
    public final void setProgressBarEnabled(boolean enabled) {
        this.progressBarEnabled = enabled;
        if (progressBarEnabled) {
            if (progressBar.getParent() == null) addView(progressBar);
        } else {
            // removeView has no effect when the bar is not a child, so disabling twice changes
            // nothing.
            removeView(progressBar);
        }
    }

}
