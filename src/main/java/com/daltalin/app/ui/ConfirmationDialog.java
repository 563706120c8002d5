/*
 * Shows a message in a TextView with 16dp padding as the dialog's content. On the positive button
 * it closes the dialog and then runs an optional callback, given by Java callers as the nested
 * interface or by Kotlin callers as a lambda.
 */
package com.daltalin.app.ui;

import android.widget.TextView;

import com.daltalin.app.core.AppContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks a yes/no question; the positive button calls the {@link OnConfirmedListener}.
 */
public class ConfirmationDialog extends Dialog {

    private final TextView messageView;

    private OnConfirmedListener onConfirmedListener;

    public ConfirmationDialog(AppContext context) {
        super(context);
        messageView = new TextView(context);
        int padding = (int) unnamed.DensityUtils.dpToPx(context, 16);
        messageView.setPadding(padding, padding, padding, padding);
        setContent(messageView);
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public OnConfirmedListener getOnConfirmedListener() {
        return onConfirmedListener;
    }

    public void setOnConfirmedListener(OnConfirmedListener listener) {
        onConfirmedListener = listener;
    }

    /**
     * Adapts a Kotlin lambda to the interface, and its Unit result is dropped.
     */
    public void setOnConfirmedListener(Function0<Unit> listener) {
        onConfirmedListener = listener::invoke;
    }

    @Override
    public void onPositiveButtonClicked() {
        // The dialog is closed before the callback runs. This override replaces the base one, so a
        // listener set with setOnPositiveButtonClickListener is not called here.
        close();
        if (onConfirmedListener != null) {
            onConfirmedListener.onConfirmed();
        }
    }

    public interface OnConfirmedListener {
        void onConfirmed();
    }
}
