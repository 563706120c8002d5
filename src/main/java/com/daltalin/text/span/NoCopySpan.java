/*
 * Empty marker interface, extended by InputFilter and SpanWatcher to tag them.
 */
package com.daltalin.text.span;

public interface NoCopySpan {
}
