/*
 * Adapts an androidx insets listener to the platform callback: the platform insets are wrapped as
 * WindowInsetsCompat and passed with the view to the listener, and its result is converted back to
 * platform insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListenerWrapper implements View.OnApplyWindowInsetsListener {
    public final OnApplyWindowInsetsListener listener;

    public WindowInsetsListenerWrapper(OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        this.listener = onApplyWindowInsetsListener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return this.listener.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(windowInsets)).toWindowInsets();
    }
}
