/*
 * Moves the editor cursor to a line number typed in an input field, counted from 1. The text is
 * parsed, shifted to a zero-based index, and checked against the layout's line count and against
 * zero. On success the selection collapses to the start of that line and the editor takes focus;
 * each rejected input shows a long toast and returns.
 */
package unnamed;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daltalin.editor.EditorView;

public final class JumpListener implements View.OnClickListener {
    public final Context context;
    public final EditText lineInput;
    public final EditorView editor;

    @Override
    public final void onClick(View view) {
        if (!(lineInput.getText().toString().length() == 0)) {
            int line;
            try {
                // Typing 1 gives index 0; typing 0 gives -1, which the negative check below
                // rejects.
                line = Integer.parseInt(this.lineInput.getText().toString()) - 1;
            } catch (NumberFormatException e) {
                Toast.makeText(this.context, "Enter a valid line number", Toast.LENGTH_LONG).show();
                return;
            }
            Layout layout = this.editor.getLayout();
            if (layout == null) {
                Checks.throwNpe();
            }
            // With 10 lines, typing 11 gives index 10, which fails here.
            if (line >= layout.getLineCount()) {
                Toast.makeText(this.context, "There is only " + layout.getLineCount() + " lines", Toast.LENGTH_LONG).show();
                return;
            }
            if (line < 0) {
                Toast.makeText(this.context, "Lines starts from 1", Toast.LENGTH_LONG).show();
                return;
            }
            Selection.setSelection(this.editor.getText(), layout.getLineStart(line));
            this.editor.requestFocus();
            return;
        }
        Toast.makeText(this.context, "Enter a line first", Toast.LENGTH_LONG).show();
    }

    public JumpListener(EditText editText, Context context, EditorView editorView) {
        this.lineInput = editText;
        this.context = context;
        this.editor = editorView;
    }
}
