package com.daltalin.text.span;

/**
 * Indicates a Span that controls some core part of a text's functioning.
 */
public interface ControlSpan {
}
