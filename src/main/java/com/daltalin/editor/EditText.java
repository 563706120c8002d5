/*
 * An editor text field that paints a faint band behind the line holding the caret when nothing is
 * selected. It declines drops whose local state is a Tab and opts out of autofill. On each scroll
 * it moves the EditorView's line-number gutter to the same vertical offset and refreshes its
 * highlighter. It also forwards selection changes to that EditorView. setEditorView must be called
 * before the first scroll, because onScrollChanged uses the field without checking it.
 */
package com.daltalin.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.DragEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.daltalin.app.ui.Tab;

import unnamed.Checks;

public final class EditText extends AppCompatEditText {

    public EditorView editorView;

    /**
     * The caret-line band is drawn with this paint. Its color 0x18000000 is black with alpha 24
     * out of 255, so the tint is light.
     */
    public final Paint currentLinePaint = new Paint();

    public final void setEditorView(EditorView editorView) {
        Checks.checkParameterIsNotNull(editorView, "editorView");
        this.editorView = editorView;
    }


    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        currentLinePaint.setColor(0x18000000);

        // The autofill setting exists only from API 26; getAutofillType further down also declines
        // autofill on every level.
        if (Build.VERSION.SDK_INT >= 26) {
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }

    }


    @Override
    public boolean onDragEvent(DragEvent event) {

        // Tabs dragged inside the app carry themselves as local state. Returning false refuses the
        // drop, so moving a tab over the editor inserts no text.
        if (event.getLocalState() instanceof Tab) return false;
        return super.onDragEvent(event);

    }


    @Override public void onDraw(Canvas canvas)
            {

                Checks.checkParameterIsNotNull(canvas, "canvas");
                super.onDraw(canvas);

                // Highlight the line holding the cursor.
                Layout layout = getLayout();
                if (layout != null) {
                    Editable text = getText();

                    int start = Selection.getSelectionStart(text);
                    if (start == -1) {
                        // Nothing is selected.
                        return;
                    }

                    int end = Selection.getSelectionEnd(text);
                    if (start != end) {
                        // There is a Selection.
                        return;
                    }

                    // Layout coordinates begin below the top padding, so the padding is added. For
                    // example, a line top of 40 with 8 px padding draws the band from y 48.
                    int line = layout.getLineForOffset(start);
                    float verticalOffset = getPaddingTop();
                    float top = layout.getLineTop(line) + verticalOffset;
                    float bottom = layout.getLineBottom(line) + verticalOffset;

                    canvas.drawRect(getPaddingLeft(), top, layout.getWidth(), bottom, currentLinePaint);
                }

            }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);


        // Keeps the gutter at the same vertical scroll t as the text, so line numbers stay aligned
        // with their lines.
        editorView.getLineNumbers().scrollTo(0, t);
        editorView.getHighlighter().refresh();



    }



    @Override
    public void onSelectionChanged(int selStart, int selEnd) {

        super.onSelectionChanged(selStart, selEnd);



        // Null-checked because selection callbacks can arrive before setEditorView has run.
        if (editorView != null)
                editorView.onSelectionChanged(selStart, selEnd);


    }

    @Override
    public int getAutofillType() {
                   // 0 is View.AUTOFILL_TYPE_NONE, so the framework offers no autofill for this
                   // field.
                   return 0;
               }
}
