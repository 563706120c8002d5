/*
 * Empty marker interface with no members; implementing it adds only a type tag.
 */
package com.daltalin.text.span;

public interface SingletonSpan {
}
