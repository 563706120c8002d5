package com.daltalin.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.AppStart;
import com.daltalin.console.ToolsHarness;
import com.daltalin.ui.ActionBar;
import com.qamar.editor.cpp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalWindowTest {

    @Test
    public void runsTheShellAndEchoesCtrlAndExitWork() {
        AppContext context = ToolsHarness.launch();
        TerminalWindow window = new TerminalWindow();
        window.init(context);
        window.open();
        // A prompt at the end of the screen shows the shell has started.
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).endsWith("$"));
        // its content comes in open(): the bottom bar with the terminal's keys shows under it
        assertTrue(AppStart.find(window.getContent(), ActionBar.class).isShown());

        // a command is typed half a second after it is given
        window.write("echo he''llo\r");
        // 600 ms covers the half-second typing delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The shell joins he''llo into hello, so hello on a line of its own is output, not the
        // echoed command.
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).contains("\nhello\n"));

        // Ctrl, then c: the shell gets ^C and prompts again
        ToolsHarness.action(window, R.string.action_ctrl).performClick();
        window.getTerminalView().onKeyDown(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).contains("^C\n$"));
        // The progress bar stays visible while the shell runs.
        assertEquals(View.VISIBLE, window.getActionBar().getProgressBar().getVisibility());

        // exit ends the shell, and the window shows it is no longer running
        window.write("exit\r");
        // The same typing delay applies before exit reaches the shell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ToolsHarness.idleUntil(() -> window.getActionBar().getProgressBar().getVisibility() != View.VISIBLE);
    }
}
