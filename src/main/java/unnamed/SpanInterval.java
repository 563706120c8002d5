/*
 * An immutable start and end pair with value equality, so equal ranges can serve as hash keys.
 */
package unnamed;

/**
 * A range [start, end) of a text.
 */
public final class SpanInterval {
    private final int start;
    private final int end;

    public SpanInterval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpanInterval && ((SpanInterval) o).start == start && ((SpanInterval) o).end == end;
    }

    @Override
    public int hashCode() {
        // Mixes start with the factor 31: [2, 5) hashes to 67, and equal intervals hash equally.
        return start * 31 + end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
