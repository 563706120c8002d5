package unnamed;

import android.content.DialogInterface;

/**
 * The Hide button of the progress dialog: the operation goes on without showing its progress.
 */
public final class HideClickListener implements DialogInterface.OnClickListener {

    public final FileOperationProgressDialog dialog;

    public HideClickListener(FileOperationProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The operation is told before the dialog is dismissed, and it keeps running without a
        // dialog.
        dialog.getOperation().hide();
        dialog.dismiss();
    }
}
