/*
 * Empty listener interface with no methods, usable only as a type tag.
 */
package com.daltalin.text.span;

public interface Formatter$OnFormattingAddedListener {
}
