package unnamed;

import android.content.DialogInterface;

/**
 * The Cancel button of the progress dialog: stops the operation.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final FileOperationProgressDialog dialog;

    public CancelClickListener(FileOperationProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The operation is cancelled as well as the dialog being closed.
        dialog.getOperation().cancel();
        dialog.dismiss();
    }
}
