/*
 * Shows a non-cancelable horizontal progress dialog for one file operation. The constructor sets
 * up a 0–100 bar with no number text and Hide and Cancel buttons whose listeners receive this
 * dialog, then calls refreshProgress. Each refreshProgress call reads the type, size state,
 * current item and progress from the operation, sets the title, message and bar, and calls show.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.daltalin.filemanager.FileOperation;
import com.daltalin.filemanager.PathNode;

public final class FileOperationProgressDialog extends ProgressDialog {

    
    public final FileOperation getOperation() {
		return operation;
	}

    
    public final void refreshProgress() {
        final int type = operation.getType();
        final boolean totalSet = operation.isSizeKnown();
        final PathNode currentItem = operation.getCurrentItem();
        final boolean indeterminate = operation.isIndeterminate();
        // Operation types: 1 copy, 2 cut, 3 delete.
        final String action;
        if (type == 1) {
            action = "Copying";
		}
        else if (type == 2) {
            action = "Cutting";
		}
        else if (type == 3) {
            action = "Deleting";
		}
        else {
            // An unknown type throws before the dialog is changed, so construction with such an
            // operation also fails.
            throw new IllegalArgumentException("Unknown operation type");
		}
        final String progressTitle = action + "...";
        // Copy and cut show "Calculating size..." until the total size is known; delete always
        // shows the current item's name.
        final String progressText = !totalSet && type != 3 ? "Calculating size..."
            : (currentItem != null ? currentItem.getName() : null) + "...";
        setTitle(progressTitle);
        setMessage(progressText);
        setIndeterminate(indeterminate);
        setProgress(operation.getProgress());
        show();
	}

	public final FileOperation operation;

	public FileOperationProgressDialog(final FileOperation operation) {
		super(operation.getContext());
		Checks.checkNotNullParameter(operation, "operation");
		this.operation = operation;
		// The empty format hides the numeric counter, and with max 100 the operation's progress is
		// read as a percentage.
		setProgressNumberFormat("");
		setMax(100);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setButton(DialogInterface.BUTTON_POSITIVE, "Hide", new HideClickListener(this));
		setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelClickListener(this));
		// Neither the back key nor a touch outside dismisses the dialog; only the two buttons act
		// on it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// Runs last, after operation is assigned, so the dialog is shown as soon as it is
		// constructed.
		refreshProgress();
	}
}
