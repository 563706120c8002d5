/*
 * A stateless span that switches strikethrough on in the paint it receives. It holds no fields, so
 * every instance equals every other and all share the hash of the fixed label.
 */
package com.daltalin.text.span;

import android.text.TextPaint;

import com.daltalin.text.Spanned;
import unnamed.Checks;
import unnamed.KindSpan;
import unnamed.PaintProvider;

public final class StrikethroughSpan extends KindSpan implements AppearanceSpan {
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StrikethroughSpan) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "Strikethrough";
    }

    @Override
    public void updateAppearance(PaintProvider context, Spanned text, TextPaint paint) {
        Checks.checkNotNullParameter(context, "context");
        Checks.checkNotNullParameter(text, "text");
        Checks.checkNotNullParameter(paint, "paint");
        // All three arguments are null-checked before the paint changes, though only the paint is
        // used.
        paint.setStrikeThruText(true);
    }
}
