/*
 * Draws and taps a RichTextExample and checks what reaches the canvas: the paint of each styled
 * word, how lines break at a narrow width, and where a tap puts the caret. Drawn pieces are looked
 * up by their exact text.
 */
package com.daltalin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CursorUtilsKt;

/**
 * The jobs that rest on real text measuring and paint state: Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderViewDrawingTest {
    /**
     * Returns the first piece whose text equals the given string, so a word is found only when it
     * was drawn as a run of exactly that text.
     */
    private static RichTextExample.Drawn piece(List<RichTextExample.Drawn> drawn, String text) {
        for (RichTextExample.Drawn d : drawn) {
            if (d.text.equals(text)) return d;
        }
        throw new AssertionError(text + " was not drawn");
    }
    @Test
    public void showsStyledText() {
        List<RichTextExample.Drawn> drawn = new RichTextExample().draw();
        assertTrue(piece(drawn, "bold").bold);
        assertEquals(Color.RED, piece(drawn, "red").color);
        assertEquals(40f, piece(drawn, "big").size, 0f);
        assertEquals(Color.BLACK, piece(drawn, "Hello ").color);
    }

    @Test
    public void wrapsLinesWhenNotScrollingHorizontally() {
        RichTextExample example = new RichTextExample();
        assertEquals(Arrays.asList("Hello bold red big world\n", "second line"), example.lines());
        // With horizontal scrolling off, a 60-pixel width forces wrapping. The pieces must still
        // join back to TEXT, and the first line must be a prefix shorter than the 24 characters
        // before the newline.
        example.view.setScrollHorizontally(false);
        example.layout(60);
        List<String> lines = example.lines();
        assertTrue(lines.toString(), lines.size() > 3);
        assertEquals(RichTextExample.TEXT, String.join("", lines));
        assertTrue(lines.get(0), RichTextExample.TEXT.startsWith(lines.get(0)) && lines.get(0).length() < 24);
    }

    @Test
    public void tapPlacesTheCaret() {
        RichTextExample example = new RichTextExample();
        float red = piece(example.draw(), "red").x;
        // A tap one pixel right of where "red" is drawn, on the first line, should leave the caret
        // at offset 11, where "red" begins.
        example.tap(red + 1, 20);
        assertEquals(RichTextExample.TEXT.indexOf("red"), CursorUtilsKt.getSelectionStart(example.text));
    }

}
