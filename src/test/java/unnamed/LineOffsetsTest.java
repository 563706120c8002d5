package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineOffsetsTest {
    private static final String TEXT = "ab\ncd\n\nef";

    @Test
    public void findsLineBounds() {
        assertEquals(3, LineOffsetsKt.findLineStart(TEXT, 4));
        assertEquals(3, LineOffsetsKt.findLineStart(TEXT, 3));
        assertEquals(6, LineOffsetsKt.findLineEnd(TEXT, 3));
        assertEquals(9, LineOffsetsKt.findLineEnd(TEXT, 7));
        assertEquals(0, LineOffsetsKt.findLineStart(TEXT, 1));
    }

    @Test
    public void countsAndNumbersLines() {
        assertEquals(4, LineOffsetsKt.lineCount(TEXT));
        assertEquals(2, LineOffsetsKt.getLineOf(TEXT, 6));
        assertEquals(6, LineOffsetsKt.getLineStart(TEXT, 2));
        assertEquals(7, LineOffsetsKt.getLineEnd(TEXT, 2));
        assertEquals(-1, LineOffsetsKt.getLineStart(TEXT, 9));
    }

    @Test
    public void sectionsEndAtVerticalTabs() {
        String text = "a\nb\u000Bc\nd";
        assertEquals(4, LineOffsetsKt.findSectionEnd(text, 0));
        assertEquals(4, LineOffsetsKt.findSectionStart(text, 6));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesARangeBeyondTheText() {
        LineOffsetsKt.checkRange(TEXT, 2, 20);
    }
}
