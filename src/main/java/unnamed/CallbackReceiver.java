/*
 * Adapts a CallbackHost.Callback to the broadcast receiver API. The context and intent are
 * ignored, so every broadcast it is registered for triggers the same handleBroadcast call.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to its callback.
 */
 public class CallbackReceiver extends BroadcastReceiver {
	 public CallbackReceiver(CallbackHost.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
			this.callback.handleBroadcast();
	}

	public final CallbackHost.Callback callback;
}
