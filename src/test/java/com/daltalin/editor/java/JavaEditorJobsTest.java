/*
 * Exercises the Java editor the way a user reaches it, with real background jobs under
 * Robolectric. Each test gets a fresh temporary project whose src folder holds q.Item and p.Shape.
 * open builds a JavaEditorWindow directly and blocks until the project's index knows both classes.
 * idle pumps the main looper and sleeps until a condition holds, so work on other threads can
 * finish, and action calls a window's @Action method by reflection. The tests then drive
 * completion, the import organiser, the hierarchy window, the Android reference window and the
 * ecj-based analyser.
 */
package com.daltalin.editor.java;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.AppStart;
import com.daltalin.ide.Problem;
import com.daltalin.ide.java.JavaProject;
import com.daltalin.lang.AutoCompletionEngine;
import com.daltalin.lang.AutoCompletionView;
import com.daltalin.lang.Completion;
import com.daltalin.lang.java.index.JavaIndex;
import com.daltalin.lang.java.index.JavaNode;
import com.daltalin.lang.java.autocompletion.JavaAutoCompletionEngine;
import com.qamar.editor.cpp.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EditorCompletionEngine;

import com.daltalin.ui.Action;

/**
 * The Java jobs as a user does them: a .java file of a project (a folder with src/) opened with a
 * VIEW intent; the project is indexed in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaEditorJobsTest {
    /**
     * The project's src folder, made fresh for each test by project.
     */
    File src;

    @Before
    public void project() throws Exception {
        // A new temp folder for each test keeps the files and indexes of earlier tests out.
        File dir = Files.createTempDirectory("proj").toFile();
        src = new File(dir, "src");
        // Item has a field count and a method next, so completing "a.ne" must leave only next.
        write("q/Item.java", "package q;\npublic class Item {\n  public int count;\n  public Item next() { return this; }\n}\n");
        // Shape names no superclass and implements Runnable, which the hierarchy test expects
        // after Object.
        write("p/Shape.java", "package p;\npublic abstract class Shape implements Runnable {\n}\n");
    }

    File write(String name, String text) throws Exception {
        File f = new File(src, name);
        // Package folders are made as needed, and an existing file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    AppActivity start(Intent intent) {
        // launch returns an ActivityController whose get gives the started activity.
        return AppStart.launch(intent).get();
    }

    /**
     * This app's id gates the Java editor off (ServiceFilter), so the window is made and opened as
     * EditorRegistry makes an enabled one.
     */
    JavaEditorWindow open(File f) {
        return open(start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), f);
    }

    JavaEditorWindow open(AppActivity activity, File f) {
        JavaEditorWindow w = new JavaEditorWindow(Uri.fromFile(f));
        // The window needs the activity's app context before it is opened.
        w.init(activity.appContext);
        w.open();
        // One pump of the main looper, so posts made by open run before the index is polled.
        idle(() -> true);
        // the project's classes are indexed on a thread of their own, a class's row before its members'
        idle(() -> ((JavaProject) w.getProject()).getIndex().findNode("q.Item.next()") != null
                && ((JavaProject) w.getProject()).getIndex().findNode("p.Shape") != null);
        return w;
    }

    /**
     * Pumps the main looper, tests the condition, then sleeps 20 ms so other threads get real
     * time; the do-while pumps at least once. A condition that is already true returns after the
     * first pump, and after 20000 ms without one the test fails.
     */
    static void idle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    /** Runs the window's @Action method of that title, as its menu item does where the app id enables it. */
    static void action(JavaEditorWindow w, int title) throws Exception {
        // Only methods declared on JavaEditorWindow itself are searched, and the first whose title
        // matches runs. setAccessible lets private ones be called, and any exception they throw
        // comes back wrapped by invoke.
        for (Method m : JavaEditorWindow.class.getDeclaredMethods()) {
            Action a = m.getAnnotation(Action.class);
            if (a != null && a.title() == title) {
                m.setAccessible(true);
                m.invoke(w);
                return;
            }
        }
        fail("no action " + title);
    }

    @Test
    public void thisAppDoesNotOpenJavaFilesInTheJavaEditor() throws Exception {
        AppActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(write("p/Use.java", "package p;\n"))));
        // With the Java editor gated off, the VIEW intent leaves no JavaEditorWindow in the app.
        assertNull(activity.appContext.findWindow(JavaEditorWindow.class));
    }

    @Test
    public void completionOffersMembersAndInserts() throws Exception {
        JavaEditorWindow w = open(write("p/Use.java", "package p;\nimport q.Item;\nclass Use {\n  void f(Item a) {\n    a.ne\n  }\n}\n"));
        JavaAutoCompletionEngine engine = (JavaAutoCompletionEngine) w.getEngine();
        // dot is the position of the '.' in "a.ne", and dot + 3 puts the caret just after "ne", so
        // the prefix to match is "ne".
        int dot = w.getText().toString().indexOf("a.ne") + 1;
        Selection.setSelection(w.getText(), dot + 3);
        engine.autoComplete(dot);
        idle(() -> !engine.getCompletions().isEmpty());
        // a fetch that another one raced to an empty list, while the popup is up, hides it; the next shows it again
        idle(() -> engine.getMenu().isShowing());
        // The private completions list of AutoCompletionEngine is swapped for an empty one and
        // then put back, to show the popup with and without entries.
        Field completions = AutoCompletionEngine.class.getDeclaredField("completions");
        completions.setAccessible(true);
        Object fetched = completions.get(engine);
        completions.set(engine, List.of());
        engine.getMenu().showForPosition(dot);
        idle(() -> true);
        // With the empty list, the popup's content has no parent, so the popup was hidden.
        assertNull(engine.getMenu().getContentView().getParent());
        completions.set(engine, fetched);
        engine.getMenu().showForPosition(dot);
        idle(() -> engine.getMenu().isShowing());
        List<String> names = new ArrayList<>();
        // Filtering by the typed "ne" drops the field count and leaves next.
        for (Completion c : engine.filterCompletions(engine.getCompletions())) names.add(c.getName());
        assertEquals(List.of("next"), names);
        // Choosing next replaces "ne" with "next()", the call form of a method.
        engine.onAutoCompletionSelected(engine.filterCompletions(engine.getCompletions()).get(0));
        assertTrue(w.getText().toString().contains("    a.next()\n"));
        // the inserted name counts as typed text: the engine's update for it runs to its end first
        for (String task : List.of("updateTask", "completeTask")) {
            Field field = EditorCompletionEngine.class.getDeclaredField(task);
            field.setAccessible(true);
            // Each future is read only once; null means the task never started, so there is
            // nothing to wait for.
            Future<?> future = (Future<?>) field.get(engine);
            idle(() -> future == null || future.isDone());
        }
        idle(() -> !engine.isCompleting());
        // after a package, its classes
        w.getText().insert(w.getText().toString().indexOf("  }"), "    q.It\n");
        int q = w.getText().toString().indexOf("q.It") + 1;
        Selection.setSelection(w.getText(), q + 3);
        // As above, q is the '.' after the package name and the caret sits after "It".
        engine.autoComplete(q);
        idle(() -> {
            List<String> classes = new ArrayList<>();
            for (Completion c : engine.filterCompletions(engine.getCompletions())) classes.add(c.getName());
            return classes.equals(List.of("Item"));
        });
    }

    @Test
    public void importOrganiserAddsTheImport() throws Exception {
        JavaEditorWindow w = open(write("p/Uses.java", "package p;\n\nclass Uses {\n  Item item;\n}\n"));
        // Uses names Item without an import. The action finds q.Item in the index and adds the
        // import on another thread, hence the wait.
        action(w, R.string.import_java_class);
        idle(() -> w.getText().toString().contains("import q.Item;"));
    }

    @Test
    public void hierarchyListsSupertypes() throws Exception {
        JavaEditorWindow w = open(write("p/Square.java", "package p;\nclass Square extends Shape {\n}\n"));
        // The action opens a JavaHierarchyWindow for the class in the editor.
        action(w, R.string.hierarchy);
        JavaHierarchyWindow h = ((AppContext) w.getContext()).findWindow(JavaHierarchyWindow.class);
        // the window's content holder, its ScrollView, then the rows
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) h.getContent()).getChildAt(0)).getChildAt(0)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.node_label)).getText().toString());
        // Rows run from the class through its superclasses up to Object, then to the interface
        // Shape implements.
        assertEquals(List.of("Square", "Shape", "Object", "Runnable"), labels);
    }

    @Test
    public void infoOnAPlatformClassOpensItsReference() throws Exception {
        // A project class in an android package, so its info button opens the platform reference
        // instead of a description.
        write("android/demo/Help.java", "package android.demo;\npublic class Help {\n  public void show(int times) {}\n}\n");
        JavaEditorWindow w = open(write("p/Use.java", "package p;\n"));
        JavaIndex index = ((JavaProject) w.getProject()).getIndex();
        // A one-element array, so the lambda below can hand the found node out.
        JavaNode[] show = new JavaNode[1];
        idle(() -> {
            JavaNode help = index.findNode("android.demo.Help");
            // Members are indexed after their class, so Help can appear before its show child
            // does.
            if (help != null) for (JavaNode n : help.getChildren()) if (n.getName().equals("show")) show[0] = n;
            return show[0] != null;
        });
        AutoCompletionEngine engine = w.getEngine();
        AppContext app = (AppContext) w.getContext();
        new AutoCompletionView(app, engine.getMenu(), show[0]).infoButton.performClick();
        AndroidDocsWindow docs = app.findWindow(AndroidDocsWindow.class);
        // The URL maps the package to folders, the class to an .html page, and the method with its
        // parameter types to the anchor: android.demo.Help's show(int) gives
        // .../android/demo/Help.html#show(int).
        assertEquals("https://developer.android.com/reference/android/demo/Help.html#show(int)", shadowOf(docs.getWebView()).getLastLoadedUrl());
        // a project class shows its description, as the other engines do
        new AutoCompletionView(app, engine.getMenu(), index.findNode("q.Item")).infoButton.performClick();
        // There is still only one reference window, because the project class opened none.
        assertEquals(1, app.findWindows(AndroidDocsWindow.class).size());
    }

    @Test
    public void analyserReportsTheBadLine() throws Exception {
        ActivityController<AppActivity> app = AppStart.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppActivity activity = app.get();
        // what the app's data ships: ecj under bin/, recorded as an installed package
        File bin = new File(AppContext.Companion.getHome(), "bin");
        bin.mkdirs();
        File ecj = new File(bin, "ecj");
        // The ecj jar is found on the test's class path by its file name; the last matching entry
        // wins.
        String jar = null;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            if (new File(entry).getName().startsWith("ecj-")) jar = entry;
        // The script runs ecj's batch compiler on this JVM and passes its arguments through.
        Files.write(ecj.toPath(), ("#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '" + jar + "' org.eclipse.jdt.internal.compiler.batch.Main \"$@\"\n").getBytes());
        ecj.setExecutable(true);
        AppContext.Companion.setBinDir(bin.getPath());
        File installed = new File(AppContext.Companion.getHome(), "var/packages/ecj");
        installed.getParentFile().mkdirs();
        // An empty file under var/packages is enough to mark ecj as installed.
        Files.write(installed.toPath(), new byte[0]);

        // "int x = ;" on the file's third line is the error.
        JavaEditorWindow w = open(activity, write("p/Bad.java", "package p;\nclass Bad {\n  int x = ;\n}\n"));
        List<Problem> found = new ArrayList<>();
        // The listener gets each list of problems the analyser reports.
        w.getAnalyser().addOnProblemsFoundListener(found::addAll);
        // An edit is what starts an analysis run.
        w.getText().append("\n");
        idle(() -> !found.isEmpty());
        assertEquals(Problem.Type.ERROR, found.get(0).getType());
        // Lines count from zero: the package line is 0, the class line is 1 and the bad field is
        // 2.
        assertEquals(2, found.get(0).getLine());

        // a report longer than the pipe holds is read while ecj runs: a project's file, a lone one and
        // an Android project's, which the compiler analyser checks after aapt (a stand-in here)
        StringBuilder many = new StringBuilder("package p;\nclass Many {\n");
        // Each of the 100 fields is a separate error on a line over 1000 characters long, so the
        // report is large.
        for (int i = 0; i < 100; i++) many.append("  int x").append(i).append(" = ; // ").append("a".repeat(1000)).append('\n');
        many.append("}\n");
        // The lone file lies in a fresh temp folder, outside the project's src.
        File lone = new File(Files.createTempDirectory("lone").toFile(), "Many.java");
        File android = Files.createTempDirectory("app").toFile();
        Files.write(new File(android, "AndroidManifest.xml").toPath(), "<manifest package=\"p\"/>".getBytes());
        // aapt is a script that does nothing and exits without error.
        Files.write(new File(bin, "aapt").toPath(), "#!/bin/sh\n".getBytes());
        new File(bin, "aapt").setExecutable(true);
        Files.write(new File(installed.getParentFile(), "aapt").toPath(), new byte[0]);
        for (File f : List.of(new File(src, "p/Many.java"), lone, new File(android, "src/p/Many.java"))) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), many.toString().getBytes());
            JavaEditorWindow e = new JavaEditorWindow(Uri.fromFile(f));
            e.init(activity.appContext);
            e.open();
            // found is cleared before each file, so the wait counts only problems reported from
            // here on; listeners added for earlier windows stay attached.
            found.clear();
            e.getAnalyser().addOnProblemsFoundListener(found::addAll);
            e.getText().append("\n");
            // One problem per bad field, so at least 100.
            idle(() -> found.size() >= 100);
        }
        // leaving the app saves the window with its problems (a window that can't be saved fails the pause)
        app.pause();
    }
}
