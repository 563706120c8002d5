package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Invokes the callback with the key and {@code true}.
 */
public final class CallbackRunnable implements Runnable {

    public final Function2 callback;
    public final String key;

    @Override
    public void run() {
        // The second argument is always true.
        this.callback.invoke(this.key, true);
    }

    public CallbackRunnable(Function2 callback, String key) {
        this.callback = callback;
        this.key = key;
    }
}
