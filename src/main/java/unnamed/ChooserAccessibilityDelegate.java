/*
 * Adds a can-open-popup flag to the accessibility info of the view it is attached to, on top of
 * whatever the default delegate fills in; the stored chooser view is not read here.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Marks the {@link ActivityChooserView}'s accessibility node as able to open a popup.
 */
public class ChooserAccessibilityDelegate extends View.AccessibilityDelegate {
    
    public final ActivityChooserView chooserView;

    public ChooserAccessibilityDelegate(final ActivityChooserView view) {
        chooserView = view;
	}

	@Override
    public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
        // The super call runs first so the default node fields are set before the flag is added
        // through the compat wrapper around the same info object.
        super.onInitializeAccessibilityNodeInfo(host, info);
        final AccessibilityNodeInfoCompat compat = AccessibilityNodeInfoCompat.wrap(info);
        compat.setCanOpenPopup(true);
	}
}
