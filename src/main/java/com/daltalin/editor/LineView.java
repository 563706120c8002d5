/*
 * A text view that mirrors its vertical scroll onto the nearest LineNumbers ancestor. The view
 * must be nested somewhere inside a LineNumbers.
 */
package com.daltalin.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.Checks;

public final class LineView extends AppCompatTextView {


    private final LineNumbers getLineNumbers() {

        ViewParent parent = getParent();

        // Walks up parent by parent until it reaches a LineNumbers. A chain that ends without one
        // trips the not-null check.
        while (!(parent instanceof LineNumbers)) {
            Checks.checkExpressionValueIsNotNull(parent,"parent");
            parent = parent.getParent();
        }

        return (LineNumbers) parent;
    }


    public LineView(Context context, AttributeSet attrs) {

        super(context, attrs);
Checks.checkParameterIsNotNull(context ,"context");
Checks.checkParameterIsNotNull(attrs ,"attrs");


    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        LineNumbers lineNumbers = getLineNumbers();

        // Only t is copied; the gutter's horizontal scroll stays at 0.
        lineNumbers.scrollTo(0, t);

    }
}
