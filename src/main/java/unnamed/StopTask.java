/*
 * Runnable that, when run, stops the service held by its holder.
 */
package unnamed;

public class StopTask implements Runnable {
    public final ServiceHolder target;

    public StopTask(ServiceHolder target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.service.stop();
    }
}
