package unnamed;

import com.daltalin.text.span.SingletonSpan;
import com.daltalin.text.span.Span;

/**
 * One span attached to a range of a text. The low four bits of the flags are the span type, the
 * top byte is the priority.
 */
public abstract class SpanEntry {
    public abstract Span getSpan();

    public abstract int getStart();

    public abstract int getEnd();

    public abstract int getFlags();

    public abstract boolean isInvalid();

    public int getPriority() {
        // The unsigned shift keeps the priority in 0..255 even when the top bit is set: flags
        // 0xFF000003 give priority 255 and type 3.
        return getFlags() >>> 24;
    }

    /**
     * A removed entry is the same as an invalid one.
     */
    public boolean isRemoved() {
        return isInvalid();
    }

    /** The span does not take text typed at its start (exclusive start). */
    public boolean isHidden() {
        // The type takes the low four bits, 0..15.
        int type = getFlags() & 0xf;
        return type == 3 || type == 4;
    }

    /** The span grows with text typed at its end (inclusive end). */
    public boolean isTransient() {
        int type = getFlags() & 0xf;
        return type == 2 || type == 4 || type == 7;
    }

    /** Singleton spans order before other spans of the same range. */
    public boolean isPreferred() {
        return getSpan() instanceof SingletonSpan;
    }

    public int start() {
        return getStart();
    }

    public int end() {
        return getEnd();
    }

    public int color() {
        return getFlags();
    }

    public Span component1() {
        return getSpan();
    }

    public int component2() {
        return getStart();
    }

    public int component3() {
        return getEnd();
    }

    public int component4() {
        return getFlags();
    }

    @Override
    public String toString() {
        // The range prints half-open, as [start, end).
        return getSpan() + " [" + getStart() + ", " + getEnd() + ") " + getFlags();
    }
}
