/*
 * When run, calls trigger on the stored target with 500.
 */
package unnamed;

public class DelayedRunner implements Runnable {
    public final DelayTarget target;

    public DelayedRunner(DelayTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.trigger(500);
    }
}
