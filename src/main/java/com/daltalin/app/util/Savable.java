/*
 * Declares a single query that reports whether an object's state has been saved.
 */
package com.daltalin.app.util;

public interface Savable {
    boolean isSaved();
}
