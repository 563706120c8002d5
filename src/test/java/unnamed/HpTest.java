/*
 * Checks Hp editing as spans see it: watcher callbacks around a replace, spans moving with inserts
 * and deletes, input filters rewriting inserted text, and default flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltalin.text.Editable;
import com.daltalin.text.Spanned;
import com.daltalin.text.span.InputFilter;
import com.daltalin.text.span.Span;
import com.daltalin.text.span.TextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HpTest {
    /**
     * Records each watcher call with its arguments and the text at that moment, so the whole
     * sequence compares as one string.
     */
    static final class Recorder extends Span implements TextWatcher {
        final List<String> calls = new ArrayList<>();

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            calls.add("before " + start + " " + count + " " + after + " " + text);
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            calls.add("on " + start + " " + before + " " + count + " " + text);
        }

        @Override
        public void afterTextChanged(Editable text) {
            calls.add("after " + text);
        }
    }

    static final class Upper extends Span implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Uppercases the whole source and ignores start and end. The test expects only the
            // inserted text to change.
            return source.toString().toUpperCase();
        }
    }

    @Test
    public void tellsWatchersAroundAnEdit() {
        Hp text = new Hp("hello");
        Recorder recorder = new Recorder();
        text.setSpan(recorder, 0, 5, 7);
        // Replacing 1 to 3 ("el") with "ipp" reports start 1, 2 removed and 3 added. The before
        // call sees "hello"; the on and after calls see "hipplo".
        text.replace(1, 3, "ipp");
        assertEquals("[before 1 2 3 hello, on 1 2 3 hipplo, after hipplo]", recorder.calls.toString());
    }

    @Test
    public void spansMoveWithTheTextOrGo() {
        Hp text = new Hp("one two three");
        Span two = new Span() {
        };
        Span one = new Span() {
        };
        text.setSpan(two, 4, 7, 3);
        text.setSpan(one, 0, 3, 3);
        text.insert(0, ">>");
        assertEquals(6, text.getSpanStart(two));
        assertEquals(9, text.getSpanEnd(two));
        // After the insert, one spans 2 to 5, so deleting exactly that range removes the span.
        text.delete(2, 5);
        assertFalse(text.hasSpan(one));
    }

    @Test
    public void filtersChangeInsertedText() {
        Hp text = new Hp("ab");
        text.setSpan(new Upper(), 0, 2, 7);
        text.insert(1, "xy");
        assertEquals("aXYb", text.toString());
    }

    @Test
    public void flagsZeroTakeTheSpansKind() {
        Hp text = new Hp("ab");
        PlaceholderSpan marker = new PlaceholderSpan();
        text.setSpan(marker, 1, 1, 0);
        // Flags 0 are replaced by the flags this span kind supplies, 4. With those flags, an
        // insert at the span's point pushes it to 2.
        assertEquals(4, text.getSpanFlags(marker));
        text.insert(1, "x");
        assertEquals(2, text.getSpanStart(marker));
    }
}
