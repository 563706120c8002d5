package unnamed;

import android.view.View;

import com.daltalin.app.ui.Dialog;

/**
 * The action bar's back button of a dialog: closes the dialog.
 */
public final class BackButtonClickListener implements View.OnClickListener {

    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        // Closing the dialog is all the back button does; nothing is saved or asked first.
        this.dialog.close();
    }

    public BackButtonClickListener(Dialog dialog) {
        this.dialog = dialog;
    }
}
