/*
 * Console window that runs the parent ConsoleWindow init, titles itself "JS Console", and then
 * launches rhino with the arguments -opt -1 through the inherited execute. Companion has no
 * members.
 */
package com.daltalin.jsconsole;

import com.daltalin.console.ConsoleWindow;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RhinoConsoleWindow extends ConsoleWindow {

    public static final long serialVersionUID = 1L;
    public static final Companion Companion = new Companion(null);

    @Override
    public void init() {
        super.init();
        this.setTitle("JS Console");
        this.execute("rhino", "-opt", "-1");
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
