/*
 * Provides a menu action that shows the console window, plus methods that run commands in it.
 * ShowConsole and executeInDirectory both ask the app context for an existing ConsoleWindow. If
 * none exists, they create one and call init with the app context before using it. execute
 * forwards to executeInDirectory with a null directory. getWindowClasses reports ConsoleWindow as
 * the window type this contributor works with.
 */
package com.daltalin.console;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.ui.Window;
import com.daltalin.ui.Action;
import com.qamar.editor.cpp.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

import unnamed.ActionTarget;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.MenuContributor;

@ActionTarget(id = {"com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java", "com.qamar.ide.web", "com.qamar.editor.html",
        "com.qamar.terminal", "com.qamar.editor.shellscript"})
public final class Console extends MenuContributor {


    // Annotated as an action whose parent is R.id.run, for the listed target ids.
    @ActionTarget(id = {"com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java", "com.qamar.terminal",
            "com.qamar.editor.shellscript"})
    @Action(title = 2131820600, parent = R.id.run)
    private final void ShowConsole() {

        // Reuse the console window the window manager already holds. Only a newly created one
        // needs init with the app context before it can be opened.
        Window window = getAppContext().findWindow(ConsoleWindow.class);
        if (window == null) {
            window = new ConsoleWindow();
            window.init(getAppContext());
        }
        window.open();
    }


    public static final class ConsoleCompanion {

        public ConsoleCompanion() {

        }

        public ConsoleCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final ConsoleCompanion Companion = new ConsoleCompanion(null);

    public Console(AppContext context) {
        super(context);
    }

    // The directory is null here, so the window chooses where to run. The varargs array is copied
    // before being passed on.
    public final void execute(String... code) {
        executeInDirectory(null, Arrays.copyOf(code, code.length));
    }

    @Override
    public List<Class<?>> getWindowClasses() {

        // Single-element list naming the same window class that ShowConsole and executeInDirectory
        // look up.
        return CollectionsKt.listOf(ConsoleWindow.class);
    }

    public final void executeInDirectory(File directory, String... code) {

        // Same lookup-or-create step as ShowConsole, so init always runs on a new window before
        // execute.
        ConsoleWindow window = getAppContext().findWindow(ConsoleWindow.class);
        if (window == null) {
            window = new ConsoleWindow();
            window.init(getAppContext());
        }
        // Commands are handed to the window before open is called, so they are queued or running
        // by the time it shows.
        window.execute(directory, Arrays.copyOf(code, code.length));
        window.open();
    }


}
