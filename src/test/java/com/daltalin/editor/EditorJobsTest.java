/*
 * Exercises the editor as a user would. Each test starts the app with a VIEW intent for a file in
 * the app's files directory and takes the matching EditorWindow. It then types, clicks menu
 * actions, presses keys or fills dialog fields, and checks the text, cursor, title, spans or the
 * file on disk. The helpers share the activity field, which open sets and the dialog and colour
 * checks read. Work posted to the UI thread is let run through idle, which steps the main looper
 * until a condition holds or ten seconds pass.
 */
package com.daltalin.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.AppStart;
import com.daltalin.editor.css.CSSEditorWindow;
import com.daltalin.lang.AutoCompletionEngine;
import com.daltalin.lang.Completion;
import com.daltalin.editor.c.CEditorWindow;
import com.daltalin.editor.cpp.CppEditorWindow;
import com.daltalin.editor.markup.HtmlEditorWindow;
import com.qamar.editor.cpp.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import com.daltalin.settings.SettingsWindow;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Highlight;
import unnamed.MenuAction;
import unnamed.PreferenceOption;

/**
 * The editing jobs, as a user does them: the app is started with a VIEW intent for a file.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * Set by open; the tests that look up dialog views or resolve theme colours need open to have
     * run first.
     */
    AppActivity activity;

    /**
     * Writes the text with the platform charset into the app's files directory, overwriting any
     * earlier file of that name.
     */
    static File file(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** Starts the app (installed already) with a VIEW intent for the file; returns its editor. */
    EditorWindow open(File f) {
        // These keys record the app as installed and must be written before the activity is built.
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("application", 0);
        p.edit().putInt("com.qamar.app.key.data_version", 75).putInt("com.qamar.app.key.api_level", 99)
                .commit();
        // Captured before the start so the wait below knows whether the settings window is to be
        // expected.
        boolean configured = !RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getAll().isEmpty();
        activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        // While nothing is configured the settings window opens by itself over the editor: wait for it, then show the editor.
        idle(() -> configured || !activity.appContext.findWindows(SettingsWindow.class).isEmpty());
        // Of the open editors, the one whose uri equals the file's uri is chosen; if none matches,
        // the test fails.
        for (EditorWindow w : activity.appContext.findWindows(EditorWindow.class))
            if (w.getUri().equals(Uri.fromFile(f))) {
                w.open();
                // An always-true condition steps the looper once, for 20 ms, so work posted by
                // open runs before the test goes on.
                idle(() -> true);
                return w;
            }
        throw new AssertionError("no editor for " + f);
    }

    /**
     * Steps the main looper by 20 ms and checks the condition after each step, sleeping 10 ms in
     * between so background threads can post their results. The condition is first tested only
     * after one step. After ten seconds of wall time the test fails.
     */
    static void idle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (until.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    /**
     * Clicks the first of the window's current menu actions whose title resource matches, and
     * fails if none does.
     */
    static void action(EditorWindow w, int title) {
        for (MenuAction a : w.getMenu().getCurrentActions()) {
            if (a.getTitle() == title) {
                a.performClick();
                return;
            }
        }
        fail("no action " + title);
    }

    /**
     * Sends only a key-down event with the given meta state to the editor and returns whether it
     * was handled; for example, KEYCODE_S with META_CTRL_ON saves.
     */
    static boolean key(EditorWindow w, int keyCode, int meta) {
        return w.getEditorView().getEditor().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
    }

    /** Commits text at the cursor, as the keyboard does (a word, or a key). */
    static void type(EditorWindow w, String... commits) {
        Editable text = w.getText();
        for (String s : commits) {
            // Each commit replaces the selection, or inserts at the caret when nothing is
            // selected. If the selection end lies before its start, Math.max makes the text go in
            // at the start without replacing anything.
            int at = Selection.getSelectionStart(text);
            text.replace(at, Math.max(at, Selection.getSelectionEnd(text)), s);
        }
        // One 20 ms looper step lets the work the edits posted to the UI thread run before the
        // test checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void cssCompletionOffersPropertiesAndValuesFromItsDatabase() throws Exception {
        File f = file("s.css", "a {\n  \n}\n");
        // a first start: the install unpacks data.zip, whose var/index/web/css.index the engine reads.
        // This app's id gates the CSS editor off, so it is made as EditorRegistry makes an enabled one.
        CSSEditorWindow w = new CSSEditorWindow(Uri.fromFile(f));
        // The window is bound to the launched app's context before open is called.
        w.init(AppStart.launch().get().appContext);
        w.open();
        AutoCompletionEngine engine = w.getEngine();
        // Offset 6 is the end of the blank indented line: "a {" plus a newline is four characters,
        // and two spaces follow.
        w.setCursor(6);
        // Typed as two commits, d then i, so the list narrows to display alone.
        type(w, "d", "i");
        idle(() -> names(engine).equals(List.of("display")) && engine.getMenu().isShowing());
        // the popup lists the row, and picking it inserts it
        ListView rows = (ListView) engine.getMenu().getContentView();
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        // Picking the row inserts the property, a colon and a space at the caret.
        assertEquals("a {\n  display: \n}\n", w.getText().toString());
        type(w, "b", "l");
        // after the colon: values and colours
        idle(() -> names(engine).containsAll(List.of("block", "blue")));
    }

    @Test
    public void htmlSrcOffersTheFilesBesideThePage() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site");
        dir.mkdirs();
        for (String name : List.of("a.png", "b.css", "c.js")) Files.write(new File(dir, name).toPath(), new byte[0]);
        File page = new File(dir, "index.html");
        Files.write(page.toPath(), "<img src=\"\">".getBytes());
        // gated off for this app id, so made as EditorRegistry makes an enabled one
        HtmlEditorWindow w = new HtmlEditorWindow(Uri.fromFile(page));
        w.init(AppStart.launch().get().appContext);
        w.open();
        AutoCompletionEngine engine = w.getEngine();
        // Offset 10 is between the two quotes of src; autoComplete is given 9, the offset of the
        // opening quote.
        w.setCursor(10);
        engine.autoComplete(9);
        // Compared as sets because the order is not asserted; the page itself is offered beside
        // the three other files.
        idle(() -> new HashSet<>(names(engine)).equals(Set.of("a.png", "b.css", "c.js", "index.html")));
    }

    /**
     * The names the engine would show, in order: its full completion list passed through its own
     * filter.
     */
    static List<String> names(AutoCompletionEngine engine) {
        List<String> names = new ArrayList<>();
        for (Completion c : engine.filterCompletions(engine.getCompletions())) names.add(c.getName());
        return names;
    }

    @Test
    public void theRightEditorOpensWithTheText() throws Exception {
        // The editor class follows the extension: .c gives CEditorWindow, .cpp gives
        // CppEditorWindow, and .txt gives the plain EditorWindow.
        EditorWindow c = open(file("a.c", "int main() { return 0; }\n"));
        assertEquals(CEditorWindow.class, c.getClass());
        assertEquals("a.c", c.getTitle());
        assertEquals("int main() { return 0; }\n", c.getText().toString());
        assertEquals(CppEditorWindow.class, open(file("b.cpp", "class A {};")).getClass());
        EditorWindow txt = open(file("c.txt", "notes"));
        assertEquals(EditorWindow.class, txt.getClass());
        assertEquals("notes", txt.getText().toString());
    }

    @Test
    public void typingMarksTheTitleUnsaved() throws Exception {
        EditorWindow w = open(file("t.txt", "abc"));
        w.setCursor(3);
        type(w, "d");
        idle(() -> w.getTitle().equals("*t.txt"));
        // Removing the typed d returns the text to its saved content, and the star goes again.
        w.getText().delete(3, 4);
        idle(() -> w.getTitle().equals("t.txt"));
    }

    @Test
    public void saveWritesTheFile() throws Exception {
        File f = file("s.txt", "abc");
        EditorWindow w = open(f);
        w.setCursor(0);
        type(w, "x");
        idle(w::isModified);
        action(w, R.string.save);
        // Save writes the buffer and clears the modified mark, so the title loses its star.
        assertEquals("xabc", new String(Files.readAllBytes(f.toPath())));
        assertEquals("s.txt", w.getTitle());
        w.getText().append("!");
        idle(w::isModified);
        // Ctrl+S is a second way to save, and the key event reports that it was handled.
        assertTrue(key(w, KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON));
        assertEquals("xabc!", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void undoAndRedo() throws Exception {
        EditorWindow w = open(file("u.txt", "one"));
        w.setCursor(3);
        type(w, " ", "two");
        // The two commits are undone one at a time, first "two" and then the space; Ctrl+Shift+Z
        // then redoes the space.
        assertTrue(key(w, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON));
        assertEquals("one ", w.getText().toString());
        key(w, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        assertEquals("one", w.getText().toString());
        key(w, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
        assertEquals("one ", w.getText().toString());
    }

    @Test
    public void findPlainAndRegexForwardBackwardAndWrapping() throws Exception {
        EditorWindow w = open(file("f.txt", "Foo bar foo baz f0o"));
        action(w, R.string.find);
        TextView pattern = activity.findViewById(R.id.pattern);
        pattern.setText("foo");
        activity.findViewById(R.id.next_button).performClick();
        // Plain search ignores case here. "Foo" at 0 is the first match and "foo" at 8 the second,
        // a third Next wraps back to 0, and Previous from 0 wraps to 8.
        assertEquals(0, Selection.getSelectionStart(w.getText()));
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(8, Selection.getSelectionStart(w.getText()));
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(0, Selection.getSelectionStart(w.getText()));
        activity.findViewById(R.id.previous_button).performClick();
        assertEquals(8, Selection.getSelectionStart(w.getText()));
        ((CheckBox) activity.findViewById(R.id.regex_option)).setChecked(true);
        pattern.setText("f\\do");
        activity.findViewById(R.id.next_button).performClick();
        // With regex on, f\do matches only "f0o", which spans 16 to 19.
        assertEquals(16, Selection.getSelectionStart(w.getText()));
        assertEquals(19, Selection.getSelectionEnd(w.getText()));
        // an empty match is passed over, not found again: 19, then 0 after the wrap, then 3
        pattern.setText("\\b");
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.next_button).performClick();
        assertEquals(3, Selection.getSelectionStart(w.getText()));
    }

    @Test
    public void findAndReplace() throws Exception {
        EditorWindow w = open(file("r.txt", "a cat and a cat"));
        action(w, R.string.findAndReplace);
        ((TextView) activity.findViewById(R.id.pattern)).setText("cat");
        ((TextView) activity.findViewById(R.id.replacement)).setText("dog");
        activity.findViewById(R.id.next_button).performClick();
        activity.findViewById(R.id.replace_button).performClick();
        assertEquals("a dog and a cat", w.getText().toString());
        activity.findViewById(R.id.replace_button).performClick();
        assertEquals("a cat and a cat", w.getText().toString());
        // a match that edits have cut off is not replaced
        activity.findViewById(R.id.next_button).performClick();
        w.getText().delete(5, 15);
        activity.findViewById(R.id.replace_button).performClick();
        assertEquals("a cat", w.getText().toString());
    }

    @Test
    public void jumpToLineAndOutOfRangeRefused() throws Exception {
        EditorWindow w = open(file("j.txt", "one\ntwo\nthree"));
        action(w, R.string.jumpTo);
        TextView line = activity.findViewById(R.id.line_number);
        line.setText("3");
        activity.findViewById(R.id.jump_button).performClick();
        assertEquals(8, w.getCursor());
        line.setText("9");
        activity.findViewById(R.id.jump_button).performClick();
        // A number past the last line is refused with a toast, and the cursor stays where it was.
        assertEquals("There is only 3 lines", ShadowToast.getTextOfLatestToast());
        assertEquals(8, w.getCursor());
        // 99999999999 is beyond the int range and gets the invalid-number message, not the
        // line-count one.
        line.setText("99999999999");
        activity.findViewById(R.id.jump_button).performClick();
        assertEquals("Enter a valid line number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoIndentOnEnterAndDedentOnClosingBrace() throws Exception {
        // the caret as typing "int main() {" leaves it, between the braces the editor closed
        EditorWindow w = open(file("i.c", "int main() {}"));
        w.setCursor(12);
        type(w, "\n");
        // Enter between the braces opens a line indented four spaces and pushes the closing brace
        // to the line below.
        assertEquals("int main() {\n    \n}", w.getText().toString());
        type(w, "if (x)", "\n");
        // After an if without braces, the next line is indented one level deeper.
        assertEquals("int main() {\n    if (x)\n        \n}", w.getText().toString());
        type(w, "f();", "\n");
        // After that statement, Enter returns to the if's level.
        assertEquals("int main() {\n    if (x)\n        f();\n    \n}", w.getText().toString());
        w.setText("int f() {\n    x;\n    ");
        w.setCursor(w.getText().length());
        // Typing a closing brace on a line of only indentation removes one level of it.
        type(w, "}");
        assertEquals("int f() {\n    x;\n}", w.getText().toString());
    }

    @Test
    public void syntaxColoursOnKeywordsCommentsAndStrings() throws Exception {
        EditorWindow w = open(file("h.cpp", "class A; // note\nchar *s = \"text\";\n"));
        Editable text = w.getText();
        // The highlighter colours in the background, so at least four spans are waited for. The
        // offsets below are: class at 0, the comment at 9, char at 17, and 28 inside the string.
        idle(() -> text.getSpans(0, text.length(), Highlight.class).length >= 4);
        assertEquals(color(R.attr.keywordColor), colourAt(text, 0));
        assertEquals(color(R.attr.commentColor), colourAt(text, 9));
        assertEquals(color(R.attr.quoteColor), colourAt(text, 28));
        assertEquals(color(R.attr.keywordColor), colourAt(text, 17));
    }

    /**
     * Resolves a theme colour attribute against the activity's theme and returns its data, the
     * packed colour value.
     */
    int color(int attr) {
        TypedValue v = new TypedValue();
        activity.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }

    /**
     * The foreground colour of the first Highlight that covers the character at this offset, or 0
     * when none does.
     */
    static int colourAt(Editable text, int at) {
        for (Highlight h : text.getSpans(at, at + 1, Highlight.class)) return h.getForegroundColor();
        return 0;
    }

    @Test
    public void lineNumbersFollowEdits() throws Exception {
        EditorWindow w = open(file("l.txt", "a\nb"));
        TextView lines = w.getLineNumbers().getLineView();
        assertEquals("1\n2", lines.getText().toString());
        w.setCursor(3);
        type(w, "\n", "\n");
        // Two newlines at the end of "a\nb" make four lines. Deleting 1 to 4 then removes "\nb\n",
        // leaving "a\n" and two lines.
        assertEquals("1\n2\n3\n4", lines.getText().toString());
        w.getText().delete(1, 4);
        assertEquals("1\n2", lines.getText().toString());
    }

    @Test
    public void unsavedTextIsBackedUpAndOfferedOnReopen() throws Exception {
        File f = file("k.txt", "saved");
        EditorWindow w = open(f);
        w.getText().append(" and unsaved");
        // onSerialize backs the unsaved text up to a file named after the file's uri, with each
        // slash turned into @.
        w.onSerialize();
        File backup = new File(AppContext.Companion.getRootDir(), "var/editor/" + Uri.fromFile(f).toString().replace('/', '@'));
        assertTrue(backup.exists());
        EditorWindow reopened = open(f);
        // Reopening loads the saved text and asks about the backup. The positive button swaps in
        // the backed-up text, which then counts as unsaved.
        assertEquals("saved", reopened.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("saved and unsaved", reopened.getText().toString());
        idle(() -> reopened.getTitle().equals("*k.txt"));
    }

    @Test
    public void editorSettingsApply() throws Exception {
        EditorWindow w = open(file("p.c", ""));
        setting(w, "setTextSize", 20);
        idle(() -> w.getEditorView().getLayout() != null);
        // Text size is given in sp, so the editor's pixel size is 20 times the scaled density.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, w.getEditorView().getEditor().getTextSize(), 0.01);
        // Indentation 2 makes Enter between braces indent by two spaces.
        setting(w, "Indentation", 2);
        w.setText("{}");
        w.setCursor(1);
        type(w, "\n");
        assertEquals("{\n  \n}", w.getText().toString());
    }

    @Test
    public void storedSettingsReachAnEditorOpenedLater() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("Editor.TextSize", 22)
                .putInt("Editor.C.Indentation", 2).putString("Editor.C.IndentationType", "Tabs")
                .putBoolean("Editor.EnableHighlighting", false).commit();
        // The stored values apply to an editor opened afterwards. Size 22 sp, and C indentation of
        // 2 with tabs gives two tab characters. Offset 16 lies between the braces, after the
        // 14-character first line, its newline and the opening brace.
        EditorWindow w = open(file("q.c", "int x; // note\n{}"));
        assertEquals(22 * activity.getResources().getDisplayMetrics().scaledDensity, w.getEditorView().getEditor().getTextSize(), 0.01);
        w.setCursor(16);
        type(w, "\n");
        assertEquals("int x; // note\n{\n\t\t\n}", w.getText().toString());
        // Half a second of looper time gives the highlighter its chance; with highlighting off, no
        // spans appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, w.getText().getSpans(0, w.getText().length(), Highlight.class).length);
    }

    @Test
    public void theBackButtonClosesTheWindow() throws Exception {
        EditorWindow w = open(file("x.txt", "abc"));
        assertTrue(w.getActionBar().getBackButton().isShown());
        w.getActionBar().getBackButton().performClick();
        // The back button removes the window from the app's open windows.
        assertFalse(activity.appContext.findWindows(EditorWindow.class).contains(w));
    }

    /** Applies a setting the way the settings do: through the window's @PreferenceOption method. */
    static void setting(EditorWindow w, String name, Object value) throws Exception {
        // Walks the class and then its superclasses, invoking the first declared method that has
        // this name and the PreferenceOption annotation.
        for (Class<?> c = w.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(PreferenceOption.class)) {
                    m.invoke(w, value);
                    return;
                }
            }
        }
        fail("no setting " + name);
    }
}
