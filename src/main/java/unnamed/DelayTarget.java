package unnamed;

/**
 * What DelayedRunner triggers, with a delay in milliseconds.
 */
public interface DelayTarget {
    /**
     * The delay is an int in milliseconds, so it can be at most about 24.8 days.
     */
    void trigger(int delayMillis);
}
