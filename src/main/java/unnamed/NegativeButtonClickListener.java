/*
 * Click handler for a dialog's negative button. It runs the dialog's optional Kotlin listener, and
 * calls the dialog's onNegativeButtonClicked only when there is no listener or the listener
 * returns null.
 */
package unnamed;

import android.view.View;

import com.daltalin.app.ui.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NegativeButtonClickListener implements View.OnClickListener {

    /*
        Variables
    */

    public final Dialog dialog;


    /*
        Constructors
    */


    public NegativeButtonClickListener(Dialog dialog) {
        this.dialog = dialog;
    }


    /*
        Methods Override
    */


    @Override
    public final void onClick(View view) {
        Function0 listener = dialog.onNegativeButtonClickListener;
        // A listener that returns Unit.INSTANCE replaces the default handling, and a result of any
        // other type fails the Unit cast.
        if (listener == null || (Unit) listener.invoke() == null) {
            dialog.onNegativeButtonClicked();
            Unit unit = Unit.INSTANCE;
        }
    }
}
