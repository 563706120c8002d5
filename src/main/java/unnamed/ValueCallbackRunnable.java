package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Invokes the callback with the value and {@code false}: the script's result, not an error.
 */
public final class ValueCallbackRunnable implements Runnable {

    public final Function2 callback;
    public final String value;

    @Override
    public void run() {
        // Runs on whichever thread runs this Runnable. The value is passed on unchanged.
        this.callback.invoke(this.value, false);
    }

    public ValueCallbackRunnable(Function2 callback, String value) {
        this.callback = callback;
        this.value = value;
    }
}
