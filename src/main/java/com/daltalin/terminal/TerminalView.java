package com.daltalin.terminal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A view on a {@link TermSession}.
 */
public class TerminalView extends EmulatorView implements View.OnFocusChangeListener {

    /**
     * Whether the soft keyboard may be shown for this view
     */
    public boolean keyboardEnabled = true;

    /**
     * Listens to its own focus changes so the keyboard setting can be enforced whenever focus
     * arrives.
     */
    public TerminalView(Context context, TermSession session, DisplayMetrics metrics) {
        super(context, session, metrics);

        setOnFocusChangeListener(this);

        // Sessions shown through this view default to UTF-8 mode.
        session.setDefaultUTF8Mode(true);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // With the keyboard disabled the view never reports itself as a text editor, so no input
        // method attaches.
        return keyboardEnabled ? super.onCheckIsTextEditor() : false;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
      // Gaining focus can still bring up the soft keyboard, so it is hidden here when entry is
      // disabled.
      if (focused && !keyboardEnabled) {
        InputMethodManager inputMethodManger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManger.hideSoftInputFromWindow(getWindowToken(), 0);
      }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // On long press, perform a long click on the view.
        this.performLongClick();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The keyboard is forced open only when entry is enabled; the tap reaches the superclass
        // either way.
        if (keyboardEnabled) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            performClick();
        }
        return super.onSingleTapUp(e);
    }

  /**
   * Sets whether or not to enable soft keyboard entry
   * @param enabled If the IME will be attached to the emulator view
   */
  public void setKeyboardEnabled(boolean enabled) {
    // Takes effect at the next focus change or tap; a keyboard already on screen is not hidden
    // here.
    keyboardEnabled = enabled;
  }
}
