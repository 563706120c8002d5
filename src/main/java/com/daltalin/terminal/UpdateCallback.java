/*
 * Listener with a single method, onUpdate, which takes no arguments.
 */
package com.daltalin.terminal;

public interface UpdateCallback {
    public void onUpdate();
}
