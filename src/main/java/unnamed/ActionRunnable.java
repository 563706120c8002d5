/*
 * Binds a position to an ActionCallback so the pair can run later as a Runnable; run calls
 * onAction with that stored position.
 */
package unnamed;

public class ActionRunnable implements Runnable {

	public final CallbackHost.ActionCallback callback;

	public final int position;

    public ActionRunnable(CallbackHost.ActionCallback callback, int position) {
		this.callback = callback;
		this.position = position;
    }

	@Override
	public void run() {
		callback.onAction(this.position);
	}

}
