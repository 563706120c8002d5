package com.daltalin.app.core;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalin.app.ui.Window;
import com.daltalin.app.ui.WindowManager;
import com.daltalin.app.ui.WindowSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, as Android starts it: AppActivity from a launcher intent (or a VIEW intent for a
 * file), through the install path and its recreate(), to the main window. Run alone it prints what
 * the app shows:  mvn -q test -Dtest=AppStart [-Dopen=/path/to/file]
 */
@RunWith(RobolectricTestRunner.class)
public final class AppStart {

    /** Launches the app; a first launch waits for the install and the recreate() it ends with. */
    public static ActivityController<AppActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume. On a first launch the
        // install then continues on posted work.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // The wait is capped at 60 seconds of wall time, so a stuck install fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 60_000;
        while (!controller.get().getCreated()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the install did not end");
            // Each step runs the main looper's tasks due in the next 100 ms, letting the install
            // and its recreate() move on.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Once created, the tasks left on the main looper are run, so windows and dialogs are in
        // place on return.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static ActivityController<AppActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Leaves the app as Android does: pause (the windows are saved), stop, destroy. */
    public static void close(ActivityController<AppActivity> controller) {
        controller.pause().stop().destroy();
    }

    /** Presses the menu key: the list of the popup menu it opens. */
    public static ListView openMenu(AppActivity activity) {
        // onKeyUp is called directly, without going through key dispatch.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        List<View> roots = rootViews();
        // The newest root view is the popup the menu key just opened.
        return find(roots.get(roots.size() - 1), ListView.class);
    }

    /** The global menu's entries, one a line; a submenu's ends with " >". */
    public static String menu(AppActivity activity) {
        ListView list = openMenu(activity);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            out.append(item.getTitle()).append(item.hasSubMenu() ? " >" : "").append('\n');
        }
        return out.toString();
    }

    /** Picks the global menu's entry with the title. */
    public static void clickMenu(AppActivity activity, String title) {
        ListView list = openMenu(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles may be any CharSequence, so contentEquals compares their characters and
            // ignores their type.
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // A null view is passed. The posted work of the click is run before returning.
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** The root views of the windows shown, oldest first: the activity's, dialogs', popups'. */
    @SuppressWarnings("unchecked")
    public static List<View> rootViews() {
        try {
            // No public call lists every window's root view, so the private field is read.
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            // A copy, so windows opened later do not change the returned list.
            return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked first, so a match at the root is returned without searching
        // its children.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Null when nothing in the tree has the type.
        return null;
    }

    /** The texts a view shows, depth first, " | " between them. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped. Each text is followed by " | ", the last one too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of the latest dialog while it shows, else "". */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest, hence the isShowing check.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** What the app shows: the slots with their tabs, the current window, dialog, toast and menu. */
    public static String describe(AppActivity activity) {
        WindowManager windowManager = activity.getAppContext().getWindowManager();
        StringBuilder out = new StringBuilder();
        for (WindowSlot slot : windowManager.getSlots()) {
            out.append("slot ").append(windowManager.findSlotId(slot)).append(", tabs:");
            for (Window window : slot.getWindows()) out.append(" [").append(window.getTitle()).append(']');
            out.append('\n');
        }
        Window current = windowManager.getMain().getCurrentWindow();
        if (current != null) {
            out.append("current window: ").append(current.getTitle()).append('\n')
                    .append("content: ").append(texts(current.getContent())).append('\n');
        }
        out.append("dialog: ").append(dialog()).append('\n')
                .append("toast: ").append(Objects.toString(ShadowToast.getTextOfLatestToast(), "")).append('\n')
                .append("menu:\n").append(menu(activity));
        return out.toString();
    }

    @Test
    public void start() {
        // With -Dopen unset or empty, the app starts as from the launcher.
        String open = System.getProperty("open", "");
        Intent intent = open.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open).getAbsoluteFile()));
        System.out.println(describe(launch(intent).get()));
    }
}
