/*
 * Drives the file manager window through an activity that Robolectric builds. It checks the
 * listing of a temporary work folder, menu actions, dialogs, toasts and background file
 * operations. start points the app's FileWindow at a folder holding a.txt ("hello") and
 * sub/deeper. Helpers walk the view tree to find views, build rows from the list adapter, click
 * rows, run menu actions by title and press dialog buttons. Work that ends off the main thread is
 * checked with waitFor, which runs queued main-looper tasks between polls.
 */
package com.daltalin.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.ui.Window;
import com.daltalin.tree.NodeList;
import com.qamar.editor.cpp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import unnamed.MenuAction;
import unnamed.SettingsService;

/** The file manager as the app opens it: the default window of the first run. */
@RunWith(RobolectricTestRunner.class)
public class FileWindowTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private AppActivity activity;
    private FileWindow window;
    private File dir;

    @Before public void start() throws IOException {
        // commit writes synchronously, so both integers are stored before the activity is built on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("application", 0).edit()
            .putInt("com.qamar.app.key.data_version", 75).putInt("com.qamar.app.key.api_level", 99).commit();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The window is taken from the app context rather than created here, so it is the instance
        // the app itself opened.
        window = activity.getAppContext().findWindow(FileWindow.class);
        dir = tmp.newFolder("work");
        write(new File(dir, "a.txt"), "hello");
        new File(dir, "sub/deeper").mkdirs();
        window.setFile(dir);
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Depth-first search that tests a view before its children. It returns the first match, or
     * null when nothing in the tree passes.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private NodeList list() {
        // Looks in the window's own content. picker searches the latest dialog instead, which is
        // where copy, cut and FileDialog show their folder list.
        return (NodeList) find(window.getContent(), v -> v instanceof FileList);
    }

    private NodeList picker() {
        return (NodeList) find(dialog().getWindow().getDecorView(), v -> v instanceof FileList);
    }

    private static List<FileView> rows(NodeList l) {
        ListAdapter adapter = l.getListView().getAdapter();
        List<FileView> rows = new ArrayList<>();
        // Each row is built new from the adapter with no recycled view, so it is a stand-alone
        // FileView for that position, not the one on screen.
        for (int i = 0; i < adapter.getCount(); i++) rows.add((FileView) adapter.getView(i, null, l.getListView()));
        return rows;
    }

    private static List<String> names(NodeList l) {
        List<String> names = new ArrayList<>();
        for (FileView row : rows(l)) names.add(row.getLabel());
        return names;
    }

    private static void click(NodeList l, String name) {
        // A label that isn't listed gives -1, and get(-1) then throws, so a missing name fails the
        // test.
        int i = names(l).indexOf(name);
        l.getListView().performItemClick(rows(l).get(i), i, 0);
    }

    private void longClick(String name) {
        NodeList l = list();
        // Calls the list's long-click listener directly, skipping touch handling. In these tests
        // that starts selection with the named row.
        l.getOnNodeLongClickListener().onNodeLongClick(rows(l).get(names(l).indexOf(name)));
    }

    private void action(String title) {
        for (MenuAction a : window.getMenu().getCurrentActions()) {
            // Titles are string resource ids resolved to text before comparing. A title that no
            // current action has ends the test with an AssertionError naming it.
            if (activity.getString(a.getTitle()).equals(title)) {
                a.performClick();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    private static AlertDialog dialog() {
        // Whatever dialog was shown last. Every dialog helper acts on it, so opening a new dialog
        // redirects them all.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText dialogInput() {
        return (EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText);
    }

    private static void positive() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void waitFor(BooleanSupplier test) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds plus idle time, before the
        // test fails. Idling lets callbacks posted by background work run on the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (test.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test public void listsAFolderWithSizesTimesAndPermissions() {
        // The ".." row always leads, followed here by a.txt, then sub.
        assertEquals(Arrays.asList("..", "a.txt", "sub"), names(list()));
        File a = new File(dir, "a.txt");
        // Made executable for everyone. The details start with the size, 5 B for "hello", end with
        // the permissions, and include the date in the locale's format.
        a.setExecutable(true, false);
        String details = ((TextView) rows(list()).get(1).findViewById(R.id.file_view_details)).getText().toString();
        assertTrue(details, details.startsWith("5 B") && details.endsWith("rwx"));
        assertTrue(details, details.contains(DateFormat.getDateFormat(activity).format(a.lastModified())));
    }

    @Test public void theListFollowsTheSortSettings() throws Exception {
        write(new File(dir, "a.txt"), "hello hello");
        // Times are 1,000,000 ms for b.bin, 2,000,000 for sub and 3,000,000 for a.txt. Ascending
        // time gives b.bin, sub, a.txt, and descending reverses that. Name order with descending
        // still set gives sub, b.bin, a.txt. ".." stays first in every case.
        new File(dir, "a.txt").setLastModified(3_000_000L);
        new File(dir, "sub").setLastModified(2_000_000L);
        write(new File(dir, "b.bin"), "");
        new File(dir, "b.bin").setLastModified(1_000_000L);
        SettingsService settings = activity.getAppContext().getService(SettingsService.class);
        // Settings are changed only after the service reports its loading is over.
        waitFor(() -> !settings.getLoading());
        settings.getSettingObject().find("File manager.SORT_BY").setValue("Time");
        // No refresh is called: each setting change is already reflected when the names are read.
        assertEquals(Arrays.asList("..", "b.bin", "sub", "a.txt"), names(list()));
        settings.getSettingObject().find("File manager.SORT_ORDER").setValue("Descending");
        assertEquals(Arrays.asList("..", "a.txt", "sub", "b.bin"), names(list()));
        settings.getSettingObject().find("File manager.SORT_BY").setValue("Name");
        assertEquals(Arrays.asList("..", "sub", "b.bin", "a.txt"), names(list()));
    }

    @Test public void opensFoldersGoesBackGoesToAPathAndRefreshes() throws IOException {
        click(list(), "sub");
        assertEquals(new File(dir, "sub"), window.getFile());
        // Opening a folder also moves the FileManager service's current file.
        assertEquals(new File(dir, "sub"), activity.getAppContext().getService(FileManager.class).getCurrentFile());
        action("Back");
        assertEquals(dir, window.getFile());

        action("Go to…");
        dialogInput().setText(new File(dir, "missing").getPath());
        // A path that doesn't exist shows a toast and leaves the dialog open for another try. A
        // valid path navigates and closes it.
        positive();
        assertEquals("Entered path doesn't exist", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        dialogInput().setText(new File(dir, "sub/deeper").getPath());
        positive();
        assertEquals(new File(dir, "sub/deeper"), window.getFile());
        assertFalse(dialog().isShowing());

        window.setFile(dir);
        write(new File(dir, "b.txt"), "");
        // b.txt is written after the list was built; Refresh rereads the folder and lists it
        // between a.txt and sub.
        action("Refresh");
        assertEquals(Arrays.asList("..", "a.txt", "b.txt", "sub"), names(list()));
    }

    @Test public void createsFilesAndFoldersAndRefusesATakenName() {
        action("New file");
        dialogInput().setText("b.txt");
        positive();
        assertTrue(new File(dir, "b.txt").isFile());
        action("New folder");
        dialogInput().setText("a.txt");
        positive();
        // A name already used by a file also blocks a new folder, and the dialog stays open.
        assertEquals("Name already taken", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        dialogInput().setText("docs");
        positive();
        assertTrue(new File(dir, "docs").isDirectory());
    }

    @Test public void opensAFileThroughTheViewIntent() {
        List<Intent> received = new ArrayList<>();
        activity.getAppContext().getIntentManager().register(intent -> received.add(intent));
        click(list(), "a.txt");
        // Where the editors are built, their registry takes the intent before this receiver and
        // opens an editor for the file.
        boolean here = received.size() == 1 && Intent.ACTION_VIEW.equals(received.get(0).getAction())
            && Uri.fromFile(new File(dir, "a.txt")).equals(received.get(0).getData());
        // Passes either way: the receiver got a VIEW intent for the file's URI, or some window's
        // title names a.txt.
        boolean editor = false;
        for (Window w : activity.getAppContext().getWindows()) editor |= w.getTitle() != null && w.getTitle().contains("a.txt");
        assertTrue(here || editor);
        // No toast means opening the file reported no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test public void selectsCopiesCutsAndDeletes() throws Exception {
        write(new File(dir, "sub/x.txt"), "x");
        File dest = tmp.newFolder("dest");
        longClick("a.txt");
        action("Select all");
        // Select all runs from the selection mode that the long click started.
        assertTrue(list().isAllSelected());
        action("Copy");
        NodeList picker = picker();
        // The picker is moved to the temporary root so that "dest" is one of its rows.
        picker.openNode(new FileNode(tmp.getRoot()));
        click(picker, "dest");
        positive();
        // Copying runs in the background. Waiting on the deepest file, sub/x.txt, covers the
        // folder copy, and the source a.txt is left in place.
        waitFor(() -> new File(dest, "sub/x.txt").exists());
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));
        assertTrue(new File(dir, "a.txt").exists());

        longClick("a.txt");
        action("Cut");
        click(picker(), "sub");
        positive();
        // Cut moves a.txt into sub; it is done only when the file is in sub and gone from the work
        // folder.
        waitFor(() -> new File(dir, "sub/a.txt").exists() && !new File(dir, "a.txt").exists());

        // Refresh drops the moved a.txt row so the next lookups see the current folder.
        window.refresh();
        longClick("sub");
        action("Delete");
        TextView message = (TextView) find(dialog().getWindow().getDecorView(),
            v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Are you sure"));
        // The confirmation counts the selection by kind; here the only item is one folder.
        assertTrue(message.getText().toString().endsWith("1 folder."));
        positive();
        waitFor(() -> !new File(dir, "sub").exists());
    }

    @Test public void editRenamesAndAsksBeforeChangingTheExtension() {
        longClick("a.txt");
        action("Edit");
        dialogInput().setText("b.txt");
        positive();
        assertTrue(new File(dir, "b.txt").exists());

        window.refresh();
        longClick("b.txt");
        action("Edit");
        AlertDialog edit = dialog();
        dialogInput().setText("b.md");
        positive();
        // Changing the extension opens a second confirmation dialog instead of renaming. The
        // rename happens only after its positive button is pressed.
        assertFalse(new File(dir, "b.md").exists());
        assertNotSame(edit, dialog());
        positive();
        assertTrue(new File(dir, "b.md").exists());
    }

    @Test public void searchesNamesBelowTheFolder() throws Exception {
        write(new File(dir, "sub/deeper/notes.txt"), "");
        action("Search");
        SearchBar bar = (SearchBar) find(window.getContent(), v -> v instanceof SearchBar);
        bar.getQueryView().setText(".*\\.txt");
        bar.submit();
        waitFor(() -> {
            List<String> names = names(list());
            // Row 0 is ".." and is left out. The rest are sorted because results may arrive in any
            // order: a.txt from the folder itself and notes.txt from two levels down.
            List<String> found = new ArrayList<>(names.subList(1, names.size()));
            Collections.sort(found);
            return found.equals(Arrays.asList("a.txt", "notes.txt"));
        });
    }

    @Test public void fileDialogPicksAFolder() {
        File[] picked = new File[1];
        FileDialog fileDialog = new FileDialog(activity.getAppContext());
        fileDialog.setMode(FileDialog.Companion.getSELECT_MODE());
        // Returning true from the listener goes with the dialog closing, as the last assertion
        // checks.
        fileDialog.setOnFileSelectedListener((FileDialog.OnFileSelectedListener) f -> {
            picked[0] = f;
            return true;
        });
        fileDialog.open(dir);
        click(picker(), "sub");
        positive();
        // The picked file is the folder clicked in the picker.
        assertEquals(new File(dir, "sub"), picked[0]);
        assertFalse(dialog().isShowing());
    }
}
