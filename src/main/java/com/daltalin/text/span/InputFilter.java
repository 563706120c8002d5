package com.daltalin.text.span;

import com.daltalin.text.Spanned;

/**
 * Filters incoming text and also implements the NoCopySpan marker interface.
 */
public interface InputFilter extends NoCopySpan {

    /**
     * Filters text that is about to be put into a buffer.
     *
     * @param source the new text being added to the buffer
     * @param start the source text offset of the first character to add
     * @param end the source text offset after the last character to add
     * @param dest the buffer the text is being added to
     * @param dstart the offset of the first character in the buffer that will be replaced
     * @param dend the offset after the last character in the buffer that will be replaced
     */
    CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend);
}
