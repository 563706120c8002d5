/*
 * Wraps an AlertDialog whose view is a vertical layout holding a content frame, with an action bar
 * inserted above it on demand. Title, button texts and cancelability are stored here and pushed to
 * the AlertDialog or the action bar. open() shows the dialog and then takes over both buttons'
 * clicks, sending them to onPositiveButtonClicked() and to NegativeButtonClickListener, so
 * subclasses and the listener fields choose when close() dismisses it. Setters that change the
 * AlertDialog's buttons must run before open().
 */
package com.daltalin.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daltalin.app.core.AppContext;
import com.daltalin.ui.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.MenuPopulator;
import unnamed.NegativeButtonClickListener;

/**
 * A dialog with a content view, an optional action bar (with the dialog's
 * {@link com.daltalin.ui.Action} methods) and a positive and a negative button. The buttons do
 * not close the dialog by themselves: {@link #onPositiveButtonClicked()} and
 * {@link #onNegativeButtonClicked()} do, and subclasses may override them.
 */
public class Dialog {

    private final AppContext context;

    private final AlertDialog alertDialog;

    private final LinearLayout layout;

    private final FrameLayout contentHolder;

    private ActionBar actionBar;

    private String title = "";

    private String positiveButtonText = "OK";

    private String negativeButtonText = "Cancel";

    private Function0<Unit> onPositiveButtonClickListener;

    /** Run instead of {@link #onNegativeButtonClicked()} when set (see NegativeButtonClickListener). */
    public Function0<Unit> onNegativeButtonClickListener;

    public Dialog(AppContext context) {
        this.context = context;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        contentHolder = new FrameLayout(context);
        // The content fills the width and wraps its height. The action bar, when enabled, goes in
        // at index 0 above it.
        layout.addView(contentHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Both buttons get null listeners here because they only need to exist, and open()
        // installs the real click handlers.
        alertDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(positiveButtonText, null)
                .setNegativeButton(negativeButtonText, null)
                .create();
    }

    public AppContext getContext() {
        return context;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Once an action bar exists, the title goes there instead of the AlertDialog's own title
        // area.
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            alertDialog.setTitle(title);
        }
    }

    public void setContent(View view) {
        contentHolder.removeAllViews();
        contentHolder.addView(view);
    }

    public void setContent(int layoutRes) {
        contentHolder.removeAllViews();
        // Inflates straight into the holder with attach set to true, so the layout's root params
        // apply inside the frame.
        LayoutInflater.from(context).inflate(layoutRes, contentHolder, true);
    }

    public View findViewById(int id) {
        // Searches the whole dialog layout, so views in the action bar are found as well as the
        // content.
        return layout.findViewById(id);
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String text) {
        positiveButtonText = text;
        // The null listener keeps click routing with open(). AlertDialog only picks up button
        // changes made before it is shown, so call this before open().
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String text) {
        negativeButtonText = text;
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setOnPositiveButtonClickListener(Function0<Unit> listener) {
        onPositiveButtonClickListener = listener;
    }

    /** Runs the positive button's listener, which decides when the dialog closes; without one, closes it. */
    public void onPositiveButtonClicked() {
        if (onPositiveButtonClickListener != null) {
            onPositiveButtonClickListener.invoke();
        } else {
            close();
        }
    }

    public void onNegativeButtonClicked() {
        close();
    }

    public void setCancelable(boolean cancelable) {
        alertDialog.setCancelable(cancelable);
    }

    /** Puts an action bar with the dialog's actions above the content. */
    public void enableActionBar() {
        if (actionBar != null) {
            return;
        }
        actionBar = new ActionBar(context);
        // The menu button is hidden here, and 0 is the same group argument that Window passes for
        // its own action bar.
        actionBar.getMenuButton().setVisibility(View.GONE);
        actionBar.setTitle(title);
        MenuPopulator.INSTANCE.populateMenu(context, this, actionBar.getMenu(), 0);
        layout.addView(actionBar, 0);
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public void enableProgressBar(boolean enabled) {
        // Without an action bar there is nowhere to show progress, so this does nothing.
        if (actionBar != null) {
            actionBar.enableProgressBar(enabled);
        }
    }

    public void open() {
        // show() must come first because the buttons exist only after it. Setting their click
        // listeners replaces AlertDialog's handler that would dismiss the dialog on every click.
        alertDialog.show();
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(view -> onPositiveButtonClicked());
        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setOnClickListener(new NegativeButtonClickListener(this));
    }

    public void close() {
        alertDialog.dismiss();
    }
}
