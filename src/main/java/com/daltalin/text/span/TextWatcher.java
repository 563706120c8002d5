package com.daltalin.text.span;

import com.daltalin.text.Editable;

/**
 * Told about changes to the text of an Editable it is attached to, as android.text.TextWatcher is.
 */
public interface TextWatcher extends NoCopySpan {
    /**
     * {@code count} characters from {@code start} are about to be replaced by {@code after} new ones.
     */
    void beforeTextChanged(CharSequence text, int start, int count, int after);

    /**
     * {@code count} characters from {@code start} have just replaced {@code before} old ones.
     */
    void onTextChanged(CharSequence text, int start, int before, int count);

    /**
     * The change is complete.
     */
    void afterTextChanged(Editable text);
}
