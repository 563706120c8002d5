/*
 * Drives the app's activity end to end under Robolectric through AppStart. A first launch installs
 * bundled files and opens a file window as the main window, and a relaunch restores saved windows.
 * The back key asks for confirmation before the activity finishes. The rating prompt shows only on
 * the eleventh launch.
 */
package com.daltalin.app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.daltalin.app.ui.Window;
import com.daltalin.filemanager.FileWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void installsThenOpensTheMainWindow() throws Exception {
        AppActivity activity = AppStart.launch().get();

        // Samples of the install: these files exist under the home folder once the first launch
        // has returned.
        File home = new File(AppContext.Companion.getHome());
        assertTrue(new File(home, "text/about.html").exists());
        assertTrue(new File(home, "home/hello.cpp").exists());
        assertTrue(Files.readString(new File(home, "text/third_party.html").toPath()).contains("apache license 2.0"));
        Window main = activity.getAppContext().getWindowManager().getMain().getWindows().get(0);
        assertTrue(main instanceof FileWindow && main.isMainWindow());
    }

    @Test
    public void secondLaunchRestoresTheWindows() {
        // close runs pause, stop and destroy; the pause saves the windows that the next launch
        // restores.
        AppStart.close(AppStart.launch());

        AppActivity activity = AppStart.launch().get();

        assertTrue(activity.getAppContext().getWindows().stream().anyMatch(w -> w instanceof FileWindow && w.isRestored()));
    }

    @Test
    public void backKeyAsksBeforeClosing() {
        AppActivity activity = AppStart.launch().get();

        activity.onBackPressed();
        assertTrue(AppStart.dialog().contains("Are you sure you want to close this app."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted, so the close has happened
        // before isFinishing is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptComesAfterTenLaunches() {
        // Launches one to ten must not show the prompt, and each is closed so that the next one
        // counts as a new launch.
        for (int launch = 1; launch <= 10; launch++) {
            ActivityController<AppActivity> controller = AppStart.launch();
            assertFalse(AppStart.dialog().contains("Rate this app"));
            AppStart.close(controller);
        }

        // The eleventh launch is left open; its dialog must now carry the prompt.
        AppStart.launch();

        assertTrue(AppStart.dialog().contains("Rate this app"));
    }
}
