/*
 * Checks RunSplitter's helpers on short strings. They split a range into runs at span edges and
 * extra stops, shift a span's range across an edit, and merge and test span flags. Ranges come
 * back as IntRange, whose last value is the exclusive end minus one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daltalin.text.span.Span;

import java.util.Arrays;
import java.util.Collections;

import kotlin.ranges.IntRange;

import org.junit.Test;

public class RunSplitterTest {
    /**
     * An anonymous Span with no members, enough to mark a range.
     */
    private static Span span() {
        return new Span() {
        };
    }

    @Test
    public void splitsAtSpanEdgesAndStops() {
        Hp text = new Hp("0123456789");
        text.setSpan(span(), 3, 6, 3);
        // The span's edges 3 and 6 and the stop 5 cut 0..10 into four runs.
        assertEquals("[[0, 3), [3, 5), [5, 6), [6, 10)]",
                RunSplitter.splitAtStops(0, 10, text.getSpansInRange(0, 10, Span.class), Arrays.asList(5), false).toString());
        // With true, the same runs come back last first.
        assertEquals("[[6, 10), [5, 6), [3, 5), [0, 3)]",
                RunSplitter.splitAtStops(0, 10, text.getSpansInRange(0, 10, Span.class), Arrays.asList(5), true).toString());
        // A second stop at 2 splits [0, 3) as well.
        assertEquals("[[6, 10), [5, 6), [3, 5), [2, 3), [0, 2)]",
                RunSplitter.splitAtStops(0, 10, text.getSpansInRange(0, 10, Span.class), Arrays.asList(2, 5), true).toString());
    }

    @Test
    public void emptySpanGetsItsOwnEmptyRun() {
        Hp text = new Hp("abcd");
        text.setSpan(new PlaceholderSpan(), 2, 2, 0);
        // The empty span at 2 gets a run of its own between its neighbours.
        assertEquals("[[0, 2), [2, 2), [2, 4)]",
                RunSplitter.splitAtStops(0, 4, text.getSpansInRange(0, 4, Span.class), Collections.emptyList(), false).toString());
    }

    /**
     * Arguments are the span's start, end and flags, the text, then the edit's start, removed and
     * inserted lengths. For example, 6..9 less 2 is 4..7, shown as 4..6.
     */
    @Test
    public void rangesFollowAnEdit() {
        Hp text = new Hp("0123456789");
        // 3 characters at 2 replaced by 1: a span after the edit moves back by 2
        assertEquals(new IntRange(4, 6), RunSplitter.adjustRangeForEdit(6, 9, 3, text, 2, 3, 1));
        // a span inside the replaced text, exclusive at both ends, is dropped
        assertNull(RunSplitter.adjustRangeForEdit(3, 4, 3, text, 2, 3, 1));
        // inclusive at both ends it keeps the new text
        assertEquals(new IntRange(2, 2), RunSplitter.adjustRangeForEdit(3, 4, 2, text, 2, 3, 1));
    }

    @Test
    public void paragraphSpansGrowToWholeLines() {
        Hp text = new Hp("ab\ncd\nef");
        // The span 4..5 grows to the line "cd" with its line break, 3..6 exclusive, shown as 3..5.
        assertEquals(new IntRange(3, 5), RunSplitter.adjustRangeForEdit(4, 5, 5, text, 0, 0, 0));
    }

    @Test
    public void mergedFlagsKeepEitherInclusiveEnd() {
        // The high part 0x0100_0000 of the first value survives the merge.
        assertEquals(0x0100_0002, RunSplitter.mergeSpanFlags(0x0100_0001, 4));
        assertEquals(7, RunSplitter.mergeSpanFlags(7, 3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesSpanTypeZero() {
        // 0x30 is refused with IllegalArgumentException rather than answered.
        RunSplitter.isInclusiveSpanType(0x30);
    }
}
