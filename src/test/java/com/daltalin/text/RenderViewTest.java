package com.daltalin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltalin.text.rendering.Renderer;
import com.daltalin.text.rendering.TextRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
    @Test
    public void showsStyledText() {
        RichTextExample example = new RichTextExample();
        example.draw();
        StringBuilder lines = new StringBuilder();
        for (Renderer r : unnamed.RenderingLookup.getEngine(example.text).getRenderers()) {
            lines.append(r).append('|');
        }
        assertEquals("Hello bold red big world\n|second line|", lines.toString());
    }
}
