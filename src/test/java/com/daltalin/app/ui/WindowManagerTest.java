/*
 * Tests the window manager against a launched activity. It covers opening, showing, replacing and
 * closing windows in the main slot, saving them on pause and restoring them on the next start, and
 * a start with no saved windows. It also covers the landscape layout with its slot menu and the
 * services built for this app id. launch() skips the install path by writing the data version and
 * API level into the preferences. It then waits for the settings load and idles the main looper.
 * NoteWindow is a minimal window whose title is its text, so slot contents can be compared as
 * lists of titles.
 */
package com.daltalin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionProvider;
import unnamed.IdeWindow;
import unnamed.SettingsService;

import com.daltalin.projectmanager.ProjectManager;
import com.daltalin.workspace.Workspace;
import com.qamar.editor.cpp.R;

@RunWith(RobolectricTestRunner.class)
public class WindowManagerTest {

    /** A window that shows a text. */
    public static class NoteWindow extends Window {
        String text;

        public NoteWindow(String text) {
            this.text = text;
        }

        @Override
        public void init() {
            // The title set here is what titles() collects and the assertions compare.
            setTitle(text);
            setContent(new TextView(getContext()));
        }
    }

    private static ActivityController<AppActivity> launch() {
        // The install path has run: data and API level are current.
        RuntimeEnvironment.getApplication().getSharedPreferences("application", Context.MODE_PRIVATE).edit()
                .putInt("com.qamar.app.key.data_version", 75)
                .putInt("com.qamar.app.key.api_level", Build.VERSION.SDK_INT)
                .commit();
        // setup() takes the activity through create, start and resume before the settings wait
        // below.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The settings load in the background; unconfigured, they open their window when done.
        SettingsService settings = controller.get().appContext.getService(SettingsService.class);
        // Polls for at most 300 × 10 ms, about three seconds, and goes on even if loading has not
        // ended.
        for (int i = 0; i < 300 && settings.getLoading(); i++) {
            SystemClock.sleep(10);
        }
        // Runs what the settings load and the start posted to the main thread, so the slots are
        // settled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static NoteWindow open(AppContext context, String text) {
        NoteWindow window = new NoteWindow(text);
        // The window needs the context from init before open(); the assertSame below shows that
        // open makes the newest window current.
        window.init(context);
        window.open();
        return window;
    }

    private static List<String> titles(WindowSlot slot) {
        List<String> titles = new ArrayList<>();
        for (Window window : slot.getWindows()) {
            titles.add(window.getTitle());
        }
        return titles;
    }

    @Test
    public void addsShowsReplacesClosesAndRestoresWindows() {
        ActivityController<AppActivity> controller = launch();
        AppContext context = controller.get().appContext;
        WindowManager windowManager = context.getWindowManager();
        WindowSlot main = windowManager.getMain();
        assertTrue(main.getWindows().get(0).isMainWindow());
        // The windows already in the main slot at start; later assertions index past them.
        List<String> first = titles(main);

        NoteWindow a = open(context, "a");
        NoteWindow b = open(context, "b");
        assertSame(b, main.getCurrentWindow());
        windowManager.showWindow(a);
        assertSame(a, main.getCurrentWindow());

        NoteWindow c = new NoteWindow("c");
        c.init(context);
        // c takes a's position ahead of b, and with the flag true the test expects
        // WindowSlot.originals to map c back to a.
        windowManager.replaceWindow(a, c, true);
        assertEquals(List.of("c", "b"), titles(main).subList(first.size(), first.size() + 2));
        assertSame(a, WindowSlot.originals.get(c));

        b.close();
        // Only b is removed: the count is the starting windows plus c.
        assertEquals(first.size() + 1, main.getWindows().size());
        assertFalse(main.containsWindow(b));

        // Saved on pause; a second start restores them, the replaced window in place of its replacement.
        windowManager.showWindow(c);
        // The pause saves the windows, and the launch() below reads them back on a fresh activity.
        controller.pause().stop().destroy();
        WindowSlot restored = launch().get().appContext.getWindowManager().getMain();
        // The restored slot has the file manager first and a in c's place; a is current because c
        // was shown before the pause.
        assertEquals(List.of("File manager", "a"), titles(restored).subList(0, 2));
        assertEquals("a", restored.getCurrentWindow().getTitle());
    }

    @Test
    public void aStartWithNoSavedWindowsOpensTheFileManager() throws Exception {
        launch().pause().stop().destroy();
        // the windows saved on pause are gone (the app was killed before it saved any)
        Field storage = WindowManager.class.getDeclaredField("storageDir");
        storage.setAccessible(true);
        // The private static storageDir is reached by reflection; deleting every file in it leaves
        // the next start with no saved windows.
        for (File f : ((File) storage.get(null)).listFiles()) f.delete();
        WindowSlot main = launch().get().appContext.getWindowManager().getMain();
        // With nothing saved, the start opens the file manager window and no other.
        assertEquals(List.of("File manager"), titles(main));
    }

    @Test
    @Config(qualifiers = "land")
    public void slotMenusAndServicesFollowTheLayoutAndAppId() {
        AppContext context = launch().get().appContext;
        WindowManager windowManager = context.getWindowManager();
        // Two slots in landscape: each slot's bar offers Fullscreen, and toggling shows one slot alone.
        WindowSlot main = windowManager.getMain();
        assertTrue(main.getDefaultActionBar().getMenu().containsId(R.id.action_fullscreen));
        // In landscape, toggleSlot returns true here and leaves main as the active slot.
        assertTrue(windowManager.toggleSlot(main));
        assertSame(main, windowManager.findActiveSlot());
        // Services for other app ids are not built.
        for (ActionProvider service : context.getServices()) {
            assertFalse(service instanceof Workspace || service instanceof IdeWindow);
        }
        assertTrue(context.getService(ProjectManager.class) != null);
    }
}
