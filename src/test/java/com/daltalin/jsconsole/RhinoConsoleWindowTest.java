/*
 * Starts the app through the tools harness and opens a Rhino console window. It waits for the
 * "js>" prompt, types an expression through the terminal view's input connection and presses
 * Enter. It then waits until the result appears on screen.
 */
package com.daltalin.jsconsole;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.daltalin.app.core.AppContext;
import com.daltalin.console.ToolsHarness;
import com.daltalin.terminal.EmulatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RhinoConsoleWindowTest {

    @Test
    public void evaluatesATypedExpressionWithRhino() {
        AppContext context = ToolsHarness.launch();
        // On a device bin/rhino runs Rhino from the app's APK; here the app's classes are this class path.
        AppContext.Companion.setApkPath(System.getProperty("java.class.path"));
        RhinoConsoleWindow window = new RhinoConsoleWindow();
        window.init(context);
        window.open();
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).contains("js>"));

        EmulatorView view = ToolsHarness.terminalView(window);
        // The text is committed as if typed; the Enter key event then submits the line.
        view.onCreateInputConnection(new EditorInfo()).commitText("6*7", 1);
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 6*7 evaluates to 42, expected at the start of a new line after the echoed input.
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).contains("\n42"));
    }
}
