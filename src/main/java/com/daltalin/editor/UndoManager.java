/*
 * Records text edits as a TextWatcher and replays them as undo and redo. Before each change,
 * beforeTextChanged pushes a TextChange holding the old text of the range and the range the new
 * text will occupy. It also empties the redo stack. undo pops that record and swaps the old text
 * back in, then stores the text it removed and pushes the record onto the redo stack; redo does
 * the reverse. During each swap the watcher is unregistered and the view's listeners are frozen,
 * so the swap is not recorded as a new edit. The inserted text carries an UndoSpan, which
 * hasFullUndoSpan can detect.
 */
package com.daltalin.editor;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;

import java.io.Serializable;
import java.util.Stack;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UndoManager implements Serializable, TextWatcher {

    public UndoManager(EditorView editorView) {
        Checks.checkParameterIsNotNull(editorView , "editorView");
        this.editorView = editorView;

        setEditorView(editorView);

        undoStack = new Stack<TextChange>();
        redoStack = new Stack<TextChange>();
        undoSpan = new UndoSpan();
    }


    /**
     * transient, so a deserialized manager has no view until setEditorView is called, and
     * getEditText cannot be used before that.
     */
    public transient EditorView editorView;


    public final EditText getEditText() {
        EditText t = editorView.getEditor();
        Checks.checkExpressionValueIsNotNull(t,"editorView!!.editor");
        return t;
    }

    /**
     * The top of undoStack is the most recent edit. A record moves to the other stack on every
     * undo or redo and is rewritten to describe the inverse step.
     */
    public final Stack<TextChange> undoStack;
    public final Stack<TextChange> redoStack;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Checks.checkParameterIsNotNull(s , "s");

        // For example, typing "x" at 5 gives start 5, end 6 and text "", and undoing puts "" over
        // 5..6. Replacing "ab" at 2 with "c" gives end 3 and text "ab".
        TextChange textChange = new TextChange();

        textChange.setStart(start);
        textChange.setEnd(start + after);
        textChange.setText(s.subSequence(start, start + count).toString());

        undoStack.push(textChange);
        // Any new edit discards the redo history.
        redoStack.clear();



        }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Checks.checkParameterIsNotNull(s , "s");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Checks.checkParameterIsNotNull(editable , "editable");
    }




    public final void clear() {
        undoStack.clear();
        redoStack.clear();
    }


    /**
     * Detaches from the current view via setEditorView(null). After this, getEditText cannot be
     * used.
     */
    public final void invalidate() {
        setEditorView((EditorView)null);
    }

    public final UndoSpan undoSpan;


    public final void redo() {
        try {

            getEditText().requestFocus();

            if (redoStack.size() == 0) {
                return;
            }

            // Unregistered so the replace below does not reach beforeTextChanged, which would push
            // a record and clear redoStack.
            getEditText().removeTextChangedListener(this);

            TextChange textChange = (TextChange) redoStack.pop();
            Editable text = getEditText().getText();

            Checks.checkExpressionValueIsNotNull(text,"editor.text!!");
            // The text now in the range is saved so this step can be reversed again later.
            String undoneText = text.subSequence(textChange.getStart(), textChange.getEnd()).toString();
            SpannableStringBuilder redoText = new SpannableStringBuilder((CharSequence) textChange.getText());

            // Covers the whole inserted text so listeners running during replace can recognise it
            // through hasFullUndoSpan. The span is removed right after.
            redoText.setSpan(undoSpan, 0, (int) redoText.length(), 34);

            // The freeze covers only the replace call and is released immediately after it.
            editorView.setFreezeTextListeners(true);
            text.replace(textChange.getStart(), textChange.getEnd(), redoText);
            editorView.setFreezeTextListeners(false);

            text.removeSpan(undoSpan);
            // The caret is placed at the end of the inserted text; for example, start 2 with 3
            // characters puts it at 5.
            Selection.setSelection(text, textChange.getStart() + redoText.length());

            textChange.setText(undoneText);
            // The record now describes the inverse step: the new range start..start+length holds
            // undoneText.
            textChange.setEnd(textChange.getStart() + redoText.length());
            undoStack.push(textChange);

            getEditText().addTextChangedListener(this);

        } catch (Exception ex) {
            ex.printStackTrace();
            recoverFromFailedStep();
        }
    }


    /**
     * Empties both stacks, and lets the view's listeners and this watcher run again, so edits after
     * a failed step are recorded.
     */
    private void recoverFromFailedStep() {
        // Both stacks are emptied because a record from a half-finished step no longer matches the
        // text.
        clear();
        if (editorView != null) {
            editorView.setFreezeTextListeners(false);
            // Removing before adding leaves exactly one registration, whether or not the failed
            // step had already unregistered the watcher.
            getEditText().removeTextChangedListener(this);
            getEditText().addTextChangedListener(this);
        }
    }

    public final EditorView getEditorView() {
        return this.editorView;
    }

    /**
     * Detaches from the previous view before attaching to the new one. A null value only detaches.
     */
    public final void setEditorView(EditorView value) {
        EditorView oldValue = this.editorView;
        if (oldValue != null) {
            oldValue.detachUndoManager(this);
        }

        this.editorView = value;
        value = this.editorView;
        if (value != null) {
            value.attachUndoManager(this);
        }
    }


    /**
     * Mirror of redo: pops from undoStack, restores the saved text, and pushes the inverse record
     * onto redoStack.
     */
    public final void undo() {
        try {

            getEditText().requestFocus();

            if (undoStack.size() == 0) {
                return;
            }

            // Unregistered so that restoring text is not recorded as a fresh edit and does not
            // wipe redoStack.
            getEditText().removeTextChangedListener(this);

            TextChange textChange = (TextChange) undoStack.pop();
            Editable text = getEditText().getText();

            Checks.checkExpressionValueIsNotNull(text,"editor.text!!");
            String redoText = text.subSequence(textChange.getStart(), textChange.getEnd()).toString();

            SpannableStringBuilder undoText = new SpannableStringBuilder((CharSequence) textChange.getText());

            undoText.setSpan(undoSpan, 0, (int) undoText.length(), 34);

            editorView.setFreezeTextListeners(true);
            text.replace(textChange.getStart(), textChange.getEnd(), undoText);
            editorView.setFreezeTextListeners(false);

            text.removeSpan(undoSpan);
            Selection.setSelection(text, textChange.getStart() + undoText.length());

            textChange.setText(redoText);
            textChange.setEnd(textChange.getStart() + undoText.length());
            redoStack.push(textChange);

            getEditText().addTextChangedListener(this);

        } catch (Exception ex) {
            ex.printStackTrace();
            recoverFromFailedStep();
        }


    }

    /**
     * Stateless marker span. Its only role is to be found over text inserted by undo or redo.
     */
    public static final class UndoSpan implements Serializable {
        public static final long serialVersionUID;

        public UndoSpan() {
        }

        static {
            serialVersionUID = 0L;
        }
        public static final UndoSpanCompanion Companion = new UndoSpanCompanion((DefaultConstructorMarker) null);

        public static final class UndoSpanCompanion {
            public UndoSpanCompanion() {
            }

            public UndoSpanCompanion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }
    }

    /**
     * One recorded step: start..end is the range to replace, and text is what gets put there.
     */
    private static final class TextChange implements Serializable {
        public static final long serialVersionUID;

        public int end;


        public final int getEnd() {
            return this.end;
        }


        public int start;


        public final int getStart() {
            return this.start;
        }


        public String text;


        public final String getText() {
            return this.text;
        }


        public final void setEnd(int value) {
            this.end = value;
        }


        public final void setStart(int value) {
            this.start = value;
        }


        public final void setText(String value) {
            this.text = value;
        }


        @Override
        public String toString() {
            // Debug form, for example "s 2 e 3 ab".
            return "s " + start + " e " + end + " " + text;
        }

        static {
            serialVersionUID = 0L;
        }

        public static final TextChangeCompanion Companion = new TextChangeCompanion((DefaultConstructorMarker) null);

        public static final class TextChangeCompanion {
            public TextChangeCompanion() {
            }

            public TextChangeCompanion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }

        public TextChange() {
        }
    }


    public static final  UndoManagerCompanion Companion = new UndoManagerCompanion((DefaultConstructorMarker) null);

    public static final long serialVersionUID = 0x1L; // 1

    public static final class UndoManagerCompanion {
        public UndoManagerCompanion() {
        }

        public UndoManagerCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns true only when the first UndoSpan found covers the whole text. For a 5-character
         * text, a span over 0..5 gives true and one over 0..3 gives false. An empty span array
         * yields false before spans[0] is read.
         */
        public final boolean hasFullUndoSpan(Spanned text) {
            Checks.checkParameterIsNotNull(text, "text");
            UndoManager.UndoSpan[] spans = (UndoManager.UndoSpan[]) text.getSpans(0, text.length(), UndoManager.UndoSpan.class);
            Checks.checkExpressionValueIsNotNull(spans, "spans");
            return (spans.length == 0 ? false : true) != false
                    && text.getSpanStart(spans[0]) == 0
                    && text.getSpanEnd(spans[0]) == text.length();
        }
    }

}
