/*
 * CSS-specific completion row that adds nothing to DefaultCompletionView and only passes the
 * context through.
 */
package com.daltalin.lang.css;

import android.content.Context;

import com.daltalin.lang.DefaultCompletionView;

public final class CSSCompletionView extends DefaultCompletionView {
    public CSSCompletionView(Context context) {
        super(context);
    }
}
