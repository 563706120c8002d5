/*
 * Checks how Bidi cuts a range of text into runs of one direction, and how it steps between runs
 * by offset and by index. Each test builds its own Bidi and only reads it back.
 */
package com.daltalin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BidiTest {
    @Test
    public void splitsMixedTextIntoRuns() {
        // Offsets 3 to 14 hold "abc ", then the right-to-left letters at 7 to 10, then " def",
        // which gives three runs. The range end, 14, still maps to the last run.
        Bidi bidi = new Bidi("xx abc אבג def", 3, 14);
        assertTrue(bidi.isLeftToRight());
        assertEquals(3, bidi.getRunCount());
        assertEquals(7, bidi.getRunStartOffset(1));
        assertEquals(10, bidi.getRunEnd(1));
        assertTrue(bidi.isRightToLeftAt(1));
        assertEquals(1, bidi.findRunIndex(8));
        assertEquals(2, bidi.findRunIndex(14));
        assertEquals(2, bidi.getNextRunIndex(1));
    }

    @Test
    public void rightToLeftBaseStepsBackwards() {
        Bidi bidi = new Bidi("אבג abc");
        assertTrue(bidi.isRightToLeft());
        // With a right-to-left base, stepping from run 0 is mirrored: previous gives 1 and next
        // gives -1.
        assertEquals(1, bidi.getPreviousRunIndex(0));
        assertEquals(-1, bidi.getNextRunIndex(0));
        assertEquals(0, bidi.getTrailingRunIndex());
    }

    @Test
    public void emptyRangeHasOneRun() {
        Bidi bidi = new Bidi("abc", 2, 2);
        assertEquals(1, bidi.getRunCount());
        assertEquals(2, bidi.getRunStartOffset(0));
        assertEquals(0, bidi.findRunIndex(2));
    }
}
