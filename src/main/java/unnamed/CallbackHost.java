package unnamed;

/**
 * The callbacks ActionRunnable and CallbackReceiver deliver to.
 */
public final class CallbackHost {
    /**
     * This type only holds the two interfaces and is never instantiated.
     */
    private CallbackHost() {
    }

    public interface ActionCallback {
        void onAction(int position);
    }

    public interface Callback {
        void handleBroadcast();
    }
}
