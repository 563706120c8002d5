package unnamed;

import android.text.TextPaint;

import com.daltalin.text.Spanned;
import com.daltalin.text.span.AppearanceSpan;

public final class StrikethroughSpan2 extends SpanBase implements AppearanceSpan {
    @Override
    public boolean equals(Object obj) {
        // All instances are equal; hashCode comes from the constant toString, so it agrees with
        // equals.
        if (obj instanceof StrikethroughSpan2) {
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
        // Only turns strike-through on; every other paint setting is left as it was.
        paint.setStrikeThruText(true);
    }
}
