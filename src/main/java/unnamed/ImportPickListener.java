/*
 * Records the import at the tapped index in the shared state, closes the dialog, then calls
 * ThreadUtils.wake on state.this$0.
 */
package unnamed;

import android.content.DialogInterface;

public final class ImportPickListener implements DialogInterface.OnClickListener {
	public ImportPickListener(ImportDialogState state) {
		this.state = state;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		state.$pickedImport.element = state.$imports.get(which);
		dialog.dismiss();

		ThreadUtils.wake(state.this$0);
	}

	public final ImportDialogState state;
}
