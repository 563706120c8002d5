/*
 * Drives the console end to end. A command runs in a chosen directory and its output shows in the
 * console window's terminal view, Restart runs it again in a fresh view, and Stop ends a
 * long-running command. The action bar's progress bar is watched to tell when a command is
 * running. A second test checks that a ConsoleView passes each entered line to its listener once,
 * without its newline.
 */
package com.daltalin.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.daltalin.app.core.AppContext;
import com.qamar.editor.cpp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ServiceFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleWindowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsACommandAndShowsItsOutputRestartAndStopAct() throws Exception {
        AppContext context = ToolsHarness.launch();
        // the console serves the IDE, web, terminal and shell-script app ids; this app's id leaves it
        // out of the services, so the test makes its own
        assertFalse(ServiceFilter.isEnabled(context, Console.class));
        Console console = new Console(context);
        File dir = folder.getRoot().getCanonicalFile();
        console.executeInDirectory(dir, "sh", "-c", "echo ran in $PWD");
        ConsoleWindow window = context.findWindow(ConsoleWindow.class);
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).contains("ran in " + dir));
        ToolsHarness.idleUntil(() -> window.getActionBar().getProgressBar().getVisibility() != View.VISIBLE);

        // Restart runs the last command again, in a new view
        ToolsHarness.action(window, R.string.restart).performClick();
        // Right after the click the new view holds none of the old output, which shows Restart did
        // not reuse the previous view.
        assertFalse(ToolsHarness.screen(window).contains("ran in"));
        ToolsHarness.idleUntil(() -> ToolsHarness.screen(window).contains("ran in " + dir));

        // Stop ends a command that is still running
        console.execute("sleep", "30");
        // Waiting for the progress bar to show makes sure sleep is running before Stop is pressed.
        ToolsHarness.idleUntil(() -> window.getActionBar().getProgressBar().getVisibility() == View.VISIBLE);
        ToolsHarness.action(window, R.string.stop).performClick();
        ToolsHarness.idleUntil(() -> window.getActionBar().getProgressBar().getVisibility() != View.VISIBLE);
    }

    @Test
    public void eachEnteredLineIsSentOnce() {
        ConsoleView view = new ConsoleView(ToolsHarness.launch());
        List<String> sent = new ArrayList<>();
        view.setOnInputEnteredListener(text -> sent.add(text.toString()));
        // The prompt goes in as output, and only the text appended after it is expected back as
        // entered lines, each one sent once.
        view.writeOutput("> ");
        view.append("ls\n");
        view.append("pwd\n");
        assertEquals(Arrays.asList("ls", "pwd"), sent);
    }
}
