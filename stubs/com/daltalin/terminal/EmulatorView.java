/*
 * Stand-in for the terminal view of the terminal emulator library the app was built against
 * (Jackpal's Android-Terminal-Emulator "emulatorview", served by no registry). Written here from
 * the app's callers (TerminalView, TerminalWindow, ConsoleWindow, EmulatorUpdateCallback): it draws
 * the session's screen with the project's MonoTextRenderer, sizes the session to the view, sends
 * typed keys (arrows as ESC sequences, pressCtrl() arming Ctrl for the next key) to the session, and
 * scrolls back through the transcript with a drag.
 */
package com.daltalin.terminal;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import unnamed.ColorScheme;
import unnamed.EmulatorUpdateCallback;
import unnamed.MonoTextRenderer;
import unnamed.PackedInts;

public class EmulatorView extends View implements GestureDetector.OnGestureListener {

    private final TermSession session;
    private final DisplayMetrics metrics;
    private final GestureDetector gestureDetector;
    private ColorScheme colorScheme = new ColorScheme(0xffcccccc, 0xff000000);
    private int textSize = 10;
    private MonoTextRenderer renderer;
    private boolean ctrlPressed;
    private boolean paused;
    // rows scrolled back from the bottom of the transcript
    private int topRow;
    private float scrollRemainder;
    private boolean selectingText;
    private int selectionY1;
    private int selectionY2;
    private int selectionYAnchor;

    public EmulatorView(Context context, TermSession session, DisplayMetrics metrics) {
        super(context);
        this.session = session;
        this.metrics = metrics;
        this.gestureDetector = new GestureDetector(context, this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateRenderer();
        session.setUpdateCallback(new EmulatorUpdateCallback(this));
    }

    private void updateRenderer() {
        float density = metrics != null && metrics.density > 0 ? metrics.density : 1f;
        renderer = new MonoTextRenderer((int) (textSize * density), colorScheme);
        updateSize();
        invalidate();
    }

    private void updateSize() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;
        int columns = Math.max(1, (int) (w / Math.max(1f, renderer.getCharWidth())));
        int rows = Math.max(1, h / lineSpacing());
        session.updateSize(columns, rows);
    }

    // a measured row height; at least one pixel, where fonts have no metrics (as under Robolectric)
    private int lineSpacing() {
        return Math.max(1, renderer.getLineSpacing());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TerminalEmulator emulator = session.getEmulator();
        canvas.drawColor(colorScheme.getBackColor());
        int lineSpacing = lineSpacing();
        int columns = emulator.getColumns();
        int scrollbackSize = emulator.getScrollbackSize();
        int first = -Math.min(topRow, scrollbackSize);
        float y = lineSpacing;
        for (int row = first; row < emulator.getRows() && y - lineSpacing < getHeight(); row++) {
            char[] line;
            if (row < 0) {
                String text = emulator.getScrollbackRow(scrollbackSize + row);
                line = new char[columns];
                java.util.Arrays.fill(line, ' ');
                text.getChars(0, Math.min(text.length(), columns), line, 0);
            } else {
                line = emulator.getRow(row);
            }
            boolean cursorRow = !paused && row == emulator.getCursorRow();
            int cursor = cursorRow ? emulator.getCursorCol() : -1;
            renderer.drawCell(canvas, 0, y, 0, line.length, line, 0, line.length, false,
                    PackedInts.defaultPacked, cursor, Math.max(cursor, 0), cursorRow ? 1 : 0, 1, 1);
            y += lineSpacing;
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_NULL;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                sendText(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) sendText("\u007f");
                return true;
            }
        };
    }

    private void sendText(String text) {
        if (ctrlPressed && !text.isEmpty()) {
            ctrlPressed = false;
            char c = text.charAt(0);
            text = String.valueOf((char) (Character.toLowerCase(c) & 0x1f)) + text.substring(1);
        }
        topRow = 0;
        session.write(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String text;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: text = "\u001b[A"; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: text = "\u001b[B"; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: text = "\u001b[C"; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: text = "\u001b[D"; break;
            case KeyEvent.KEYCODE_ENTER: text = "\r"; break;
            case KeyEvent.KEYCODE_DEL: text = "\u007f"; break;
            case KeyEvent.KEYCODE_TAB: text = "\t"; break;
            case KeyEvent.KEYCODE_ESCAPE: text = "\u001b"; break;
            default: {
                int c = event.getUnicodeChar(event.getMetaState());
                if (c == 0) return super.onKeyDown(keyCode, event);
                if (event.isCtrlPressed()) ctrlPressed = true;
                text = String.valueOf((char) c);
            }
        }
        sendText(text);
        return true;
    }

    /** The next key typed is sent as its Ctrl character (Ctrl then c gives ^C). */
    public void pressCtrl() {
        ctrlPressed = true;
    }

    public void setTextSize(int size) {
        textSize = size;
        updateRenderer();
    }

    public void setColorScheme(ColorScheme scheme) {
        colorScheme = scheme;
        updateRenderer();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        requestFocus();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollRemainder -= distanceY;
        int lines = (int) (scrollRemainder / lineSpacing());
        scrollRemainder -= lines * lineSpacing();
        int max = session.getEmulator().getScrollbackSize();
        topRow = Math.max(0, Math.min(max, topRow + lines));
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Returning false gives a fling no effect in this stub, whereas the library's view keeps
     * scrolling the transcript after a fling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    // The accessors EmulatorUpdateCallback uses to keep a selection on its rows while output scrolls.

    public static boolean isSelectingText(EmulatorView view) {
        // Nothing in this stub sets selectingText, so this always returns false and the selection
        // accessors below hold values no selection uses. The library's view can enter a
        // text-selection mode.
        return view.selectingText;
    }

    public static TerminalEmulator getEmulator(EmulatorView view) {
        return view.session.getEmulator();
    }

    public static int getSelectionY1(EmulatorView view) {
        return view.selectionY1;
    }

    public static void setSelectionY1(EmulatorView view, int y) {
        view.selectionY1 = y;
    }

    public static int getSelectionY2(EmulatorView view) {
        return view.selectionY2;
    }

    public static void setSelectionY2(EmulatorView view, int y) {
        view.selectionY2 = y;
    }

    public static int getSelectionYAnchor(EmulatorView view) {
        return view.selectionYAnchor;
    }

    public static void setSelectionYAnchor(EmulatorView view, int y) {
        view.selectionYAnchor = y;
    }

    /** New output brings the view back to the cursor. */
    public static void ensureCursorVisible(EmulatorView view) {
        view.topRow = 0;
    }
}
