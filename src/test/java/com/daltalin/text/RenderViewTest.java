/*
 * Drives a RenderView through keys, taps and spans, then checks the resulting text, selection and
 * laid-out lines. Editing tests build a RichTextExample over their own text, focus it with a tap,
 * place the caret and press keys. The list and direction tests instead read the engine's renderers
 * after layout.
 */
package com.daltalin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import com.daltalin.text.rendering.TextRenderer;
import com.daltalin.text.span.IndentSpan;
import com.daltalin.text.span.ListItemSpan;
import com.daltalin.text.span.UndoManager;
import com.daltalin.utils.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CursorUtilsKt;
import unnamed.IndentCache;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
    /**
     * Each meta state sets the generic flag together with the left-side one.
     */
    private static final int SHIFT = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
    private static final int CTRL = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;


    /** A one-line text focused by a tap, with the caret put at [caret]. */
    private static RichTextExample focused(String content, int caret) {
        RichTextExample example = new RichTextExample(content);
        // The tap at (21, 20) focuses the first line. The caret is set afterwards because a tap
        // also moves it.
        example.tap(21, 20);
        CursorUtilsKt.setCursor(example.text, caret);
        return example;
    }

    @Test
    public void typesAndDeletesWithKeys() {
        RichTextExample example = focused("abc", 3);
        example.key(KeyEvent.KEYCODE_X, 0);
        example.key(KeyEvent.KEYCODE_Y, 0);
        // After x and y are typed at the end, DEL removes the y before the caret. Moving left then
        // puts the caret before x, so forward delete removes it.
        example.key(KeyEvent.KEYCODE_DEL, 0);
        assertEquals("abcx", example.text.toString());
        example.key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        example.key(KeyEvent.KEYCODE_FORWARD_DEL, 0);
        assertEquals("abc", example.text.toString());
    }

    @Test
    public void enterSplitsALineInPlace() {
        RichTextExample example = focused("abc\nxyz", 1);
        // Enter at offset 1 turns "abc\nxyz" into "a\nbc\nxyz". The relayout lets the renderers
        // show the new line.
        example.key(KeyEvent.KEYCODE_ENTER, 0);
        example.layout(400);
        assertEquals(Arrays.asList("a\n", "bc\n", "xyz"), example.lines());
    }

    @Test
    public void shiftArrowsSelect() {
        RichTextExample example = focused("one two\nthree", 0);
        example.key(KeyEvent.KEYCODE_DPAD_RIGHT, SHIFT);
        example.key(KeyEvent.KEYCODE_DPAD_RIGHT, SHIFT);
        // Two Shift+Right presses take the end to 2. Shift+Down keeps that column on "three",
        // which starts at 8, so the end becomes 10 while the start stays at 0.
        example.key(KeyEvent.KEYCODE_DPAD_DOWN, SHIFT);
        assertEquals(0, CursorUtilsKt.getSelectionStart(example.text));
        assertEquals(10, CursorUtilsKt.getSelectionEnd(example.text));
        example.key(KeyEvent.KEYCODE_DPAD_LEFT, SHIFT);
        assertEquals(9, CursorUtilsKt.getSelectionEnd(example.text));
    }

    @Test
    public void undoesAndRedoesAnEdit() {
        RichTextExample example = new RichTextExample("abc");
        UndoManager undo = new UndoManager();
        example.text.setSpan(undo, 0, 3, 0);
        example.tap(21, 20);
        CursorUtilsKt.setCursor(example.text, 3);
        example.key(KeyEvent.KEYCODE_X, 0);
        assertEquals("abcx", example.text.toString());
        // Robolectric's key map gives Ctrl+Z a character, so the keys go to the undo manager
        // directly rather than past the focused line.
        assertTrue(undo.onKeyEvent(example.engine().getContext(), example.text, KeyEvent.KEYCODE_Z, ctrlZ(CTRL)));
        assertEquals("abc", example.text.toString());
        assertTrue(undo.onKeyEvent(example.engine().getContext(), example.text, KeyEvent.KEYCODE_Z, ctrlZ(CTRL | SHIFT)));
        assertEquals("abcx", example.text.toString());
    }

    /**
     * A bare key-down for Z with the given meta state: Ctrl alone undoes and Ctrl+Shift redoes.
     */
    private static KeyEvent ctrlZ(int meta) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, meta);
    }

    @Test
    public void laysOutANumberedList() {
        RichTextExample example = new RichTextExample("milk\neggs\nbread");
        int start = 0;
        // Each span covers its item including the newline, so the ranges are 0–5, 5–10 and 10–15.
        // All items share list id 1 and number 1, 2, 3, and each indent is 30 px at the start with
        // no first-line or hanging offset.
        for (String item : new String[] {"milk\n", "eggs\n", "bread"}) {
            ListItemSpan span = new ListItemSpan();
            span.setFormat(ListFormat.NUMBERED_FROM_ONE);
            span.setListId(1);
            span.setUpdater(new IndentCache(span.getFormat().getNumbering(), span::getIndex));
            IndentSpan indent = new IndentSpan();
            indent.start = new IndentSpan.Bound(30f, Unit.PX, 0f, Unit.PX);
            indent.firstLine = indent.hanging = new IndentSpan.Bound(0f, Unit.PX, 0f, Unit.PX);
            example.text.setSpan(indent, start, start + item.length(), 0);
            example.text.setSpan(span, start, start + item.length(), 0);
            start += item.length();
        }
        example.layout(400);
        List<String> markers = new ArrayList<>();
        for (RichTextExample.Drawn d : example.draw()) {
            if (d.text.endsWith(".")) markers.add(d.text);
        }
        assertEquals(Arrays.asList("1.", "2.", "3."), markers);
        TextRenderer second = (TextRenderer) example.engine().getRenderers().get(1);
        // The second line's text should start 30 px right of its renderer, within a pixel.
        assertEquals(second.getX() + 30f, second.getTextLeft(), 1f);
    }

    @Test
    public void keepsARightToLeftParagraphInItsDirection() {
        RichTextExample example = new RichTextExample("left\nשלום עולם");
        TextRenderer ltr = (TextRenderer) example.engine().getRenderers().get(0);
        TextRenderer rtl = (TextRenderer) example.engine().getRenderers().get(1);
        assertTrue(ltr.getBidi().isLeftToRight());
        assertTrue(rtl.getBidi().isRightToLeft());
        // Left-to-right text starts at its renderer's left edge, and right-to-left text ends at
        // its renderer's right edge.
        assertEquals(ltr.getX(), ltr.getTextLeft(), 1f);
        assertEquals(rtl.getEndX(), rtl.getTextRight(), 1f);
    }
}
