/*
 * Tests EditorView on its own, shown in a bare activity under the light theme. It covers undo and
 * redo with the line-number gutter following the text, and gutter symbols kept on their lines when
 * lines join. It also checks that a save is refused after a failed load, and that a keyword and a
 * line comment are highlighted in the background.
 */
package com.daltalin.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.view.ContextThemeWrapper;

import com.qamar.editor.cpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.CodeSkipper;
import unnamed.Highlight;

@RunWith(RobolectricTestRunner.class)
public class EditorViewTest {
    static EditorView newView() {
        // shown in an activity, as the highlighter posts its work to the view
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditorView view = new EditorView(new ContextThemeWrapper(activity, R.style.LightTheme));
        activity.setContentView(view);
        // Idling lets the view finish attaching before the test edits it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void undoRedoAndLineNumbersFollowEdits() {
        EditorView view = newView();
        Editable text = view.getText();
        text.insert(0, "a");
        text.insert(1, "\nb");
        // Edits made straight on the Editable are tracked: the second insert adds a line, and undo
        // takes back that insert alone.
        assertEquals("1\n2", view.getLineNumbers().getLineView().getText().toString());
        view.undo();
        assertEquals("a", text.toString());
        assertEquals("1", view.getLineNumbers().getLineView().getText().toString());
        view.redo();
        assertEquals("a\nb", text.toString());
        assertEquals("1\n2", view.getLineNumbers().getLineView().getText().toString());
        // a new edit drops what could be redone
        view.undo();
        text.append("c");
        // The append dropped the redo history, so redo leaves the text as "ac".
        view.redo();
        assertEquals("ac", text.toString());
    }

    @Test
    public void symbolsStayOnTheirLinesWhenLinesJoin() {
        EditorView view = newView();
        view.setText("a\nb\nc\nd");
        SymbolView symbols = view.getLineNumbers().getSymbolView();
        symbols.addSymbol(R.drawable.ic_error_outline_24dp, 0, "first", 0);
        symbols.addSymbol(R.drawable.ic_error_outline_24dp, 0, "last", 3);
        view.getText().delete(1, 4);
        assertEquals(1, symbols.getSymbolsOnLine(0).size());
        assertEquals(1, symbols.getSymbolsOnLine(1).size());
    }

    @Test
    public void aFailedLoadLeavesNothingToSaveOver() {
        EditorView view = newView();
        Uri uri = Uri.parse("content://notes/a.txt");
        ShadowContentResolver resolver = shadowOf(view.getContext().getContentResolver());
        // The registered stream fails on its first read, so the load fails.
        resolver.registerInputStream(uri, new InputStream() {
            @Override public int read() throws IOException { throw new IOException("unreadable"); }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(uri, out);
        view.load(uri);
        view.getText().append("x");
        assertFalse(view.save());
        // After a failed load, save returns false and writes nothing, even though the text was
        // edited since.
        assertEquals(0, out.size());
    }

    @Test
    public void highlighterColoursMatchesInTheBackground() throws InterruptedException {
        EditorView view = newView();
        // The first rule colours the whole word int opaque blue, and the second colours the line
        // comment grey.
        view.highlight("\\bint\\b", 0xFF0000FF, true, false, false, 0);
        view.addSyntaxRule(CodeSkipper.getLineComment(), 0xFF808080, false, false, false, 0);
        view.setText("int x; // int\n");
        Editable text = view.getText();
        long until = System.currentTimeMillis() + 10000;
        Highlight[] spans;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            spans = text.getSpans(0, text.length(), Highlight.class);
        } while (spans.length < 3 && System.currentTimeMillis() < until);
        int keyword = 0, comment = 0;
        for (Highlight h : spans) {
            if (h.getForegroundColor() == 0xFF0000FF && text.getSpanStart(h) == 0) keyword++;
            // The comment begins at offset 7, right after "int x; ".
            if (h.getForegroundColor() == 0xFF808080 && text.getSpanStart(h) == 7) comment++;
        }
        assertEquals(1, keyword);
        assertEquals(1, comment);
        view.close();
    }
}
