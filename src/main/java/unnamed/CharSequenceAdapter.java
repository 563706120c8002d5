/*
 * Lists the lines of text as rows, one TextView per line, with the line count and line bounds
 * taken from LineOffsetsKt on every query, so assigning text takes effect on the next query.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class CharSequenceAdapter extends BaseAdapter {
    public final Context context;
    public CharSequence text;

    public CharSequenceAdapter(Context context) {
        Checks.checkNotNullParameter(context, "context");
        this.context = context;
        // Starting empty keeps getCount and getLine from ever reading null.
        this.text = "";
    }

    public final CharSequence getLine(int i) {
        CharSequence charSequence = this.text;
        return charSequence.subSequence(LineOffsetsKt.getLineStart(charSequence, i), LineOffsetsKt.getLineEnd(this.text, i));
    }

    @Override
    public int getCount() {
        return LineOffsetsKt.lineCount(this.text);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built on each call; the passed-in view is not reused.
        TextView textView = new TextView(this.context);
        textView.setText(getLine(i));
        return textView;
    }

    @Override
    public CharSequence getItem(int i) {
        return getLine(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
