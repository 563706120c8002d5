/*
 * Exercises SpanRegistry on its own, without any text: iteration order, range queries, singleton
 * spans, locking and removal. Spans are told apart by the names they print.
 */
package com.daltalin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltalin.text.span.SingletonSpan;
import com.daltalin.text.span.Span;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class SpanRegistryTest {
    static final class Named extends Span {
        final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A SingletonSpan, so the registry keeps at most one instance of this class.
     */
    static final class Only extends Span implements SingletonSpan {
    }

    /**
     * Lists all spans in the registry's iteration order as comma-joined names.
     */
    private static String order(SpanRegistry registry) {
        List<String> names = new ArrayList<>();
        for (Iterator<SpanRegistry.SpanData> it = registry.iterateSpanData(Span.class); it.hasNext(); ) {
            names.add(it.next().getSpan().toString());
        }
        return String.join(",", names);
    }

    @Test
    public void ordersByPriorityThenInsertion() {
        SpanRegistry registry = new SpanRegistry();
        // These flags differ only in their top byte. Spans with the larger top byte come first,
        // and equal ones keep insertion order.
        registry.setSpanData(new Named("low"), 0, 1, 0x01000003, -1);
        registry.setSpanData(new Named("high"), 0, 1, 0x05000003, -1);
        registry.setSpanData(new Named("low2"), 0, 1, 0x01000003, -1);
        Named moved = new Named("moved");
        registry.setSpanData(moved, 0, 1, 0x03000003, -1);
        assertEquals("high,moved,low,low2", order(registry));
        // Setting an existing span again moves it instead of adding a second entry. With top byte
        // 0 it now sorts after low and low2.
        registry.setSpanData(moved, 0, 1, 0x00000003, -1);
        assertEquals("high,low,low2,moved", order(registry));
    }

    @Test
    public void overlapIncludesTouchingEdges() {
        SpanRegistry registry = new SpanRegistry();
        registry.setSpanData(new Named("a"), 0, 3, 3, -1);
        registry.setSpanData(new Named("b"), 3, 6, 3, -1);
        registry.setSpanData(new Named("empty"), 4, 4, 3, -1);
        registry.setSpanData(new Named("far"), 8, 9, 3, -1);
        List<String> names = new ArrayList<>();
        // Querying 3 to 5 returns b, which starts at 3, and the empty span at 4. It does not
        // return a, which ends at 3, or far.
        for (Iterator<SpanRegistry.SpanData> it = registry.getSpanData(3, 5, Named.class).iterator(); it.hasNext(); ) {
            names.add(it.next().getSpan().toString());
        }
        assertEquals("[b, empty]", names.toString());
    }

    @Test
    public void keepsOneSingletonOfAClass() {
        SpanRegistry registry = new SpanRegistry();
        Only first = new Only();
        registry.setSpanData(first, 0, 1, 3, -1);
        registry.setSpanData(new Only(), 0, 1, 3, -1);
        // The second Only replaces the first, so the first has no data left and the size is one.
        assertFalse(registry.hasData(first));
        assertEquals(1, registry.size());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesChangesWhileLocked() {
        SpanRegistry registry = new SpanRegistry();
        registry.lock();
        registry.setSpanData(new Named("a"), 0, 1, 3, -1);
    }

    @Test
    public void removedDataIsInvalid() {
        SpanRegistry registry = new SpanRegistry();
        Named a = new Named("a");
        registry.setSpanData(a, 0, 1, 3, -1);
        // The handle is taken before removal. Afterwards the start reads -1 and the handle reports
        // itself invalid.
        SpanRegistry.SpanData data = registry.findSpanData(a);
        registry.removeSpan(a, -1);
        assertEquals(-1, registry.getStart(a));
        assertEquals(true, data.isInvalid());
    }
}
