/*
 * Console window that runs the parent ConsoleWindow init, titles itself "Python", and then starts
 * the python command through the inherited execute. Companion has no members.
 */
package com.daltalin.jsconsole;

import com.daltalin.console.ConsoleWindow;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PyConsoleWindow extends ConsoleWindow {

    public static final long serialVersionUID = 1L;
    public static final Companion Companion = new Companion(null);

    @Override
    public void init() {
        super.init();
        this.setTitle("Python");
        this.execute(new String[]{"python"});
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
