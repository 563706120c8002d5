/*
 * Carries one Alignment value for a paragraph span; nothing is recomputed after construction.
 */
package unnamed;

import com.daltalin.text.Alignment;

/**
 * How the lines of a paragraph are aligned.
 */
public final class AlignmentSpan extends KindSpan {
    private final Alignment alignment;

    public AlignmentSpan(Alignment alignment) {
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    public String toString() {
        // Names the kind and its value, as in Alignment(CENTER).
        return "Alignment(" + alignment + ")";
    }
}
