/*
 * A paragraph span holding two immutable lengths, each a number with its own Unit; it stores them
 * and measures nothing itself.
 */
package unnamed;

import com.daltalin.utils.Unit;

/**
 * The space before and after a paragraph.
 */
public final class ParagraphSpacingSpan extends KindSpan {
    /**
     * Before and after are separate objects, so each side may use a different unit.
     */
    private final Spacing before;
    private final Spacing after;

    /**
     * Neither argument is checked; a null is stored as given.
     */
    public ParagraphSpacingSpan(Spacing before, Spacing after) {
        this.before = before;
        this.after = after;
    }

    public Spacing getBefore() {
        return before;
    }

    public Spacing getAfter() {
        return after;
    }

    /**
     * A length in a unit.
     */
    public static final class Spacing {
        private final float value;
        private final Unit unit;

        public Spacing(float value, Unit unit) {
            this.value = value;
            this.unit = unit;
        }

        public float getValue() {
            return value;
        }

        public Unit getUnit() {
            return unit;
        }
    }
}
