package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;

/**
 * Adapts the platform listener: wraps incoming insets for the androidx listener and unwraps its
 * result back to platform WindowInsets.
 */
public final class WindowInsetsListenerWrapper implements View.OnApplyWindowInsetsListener {
    public final OnApplyWindowInsetsListener listener;

    public WindowInsetsListenerWrapper(OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        this.listener = onApplyWindowInsetsListener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return (WindowInsets) InsetsHolder.unwrap(this.listener.a(view, InsetsHolder.wrap(windowInsets)));
    }
}
