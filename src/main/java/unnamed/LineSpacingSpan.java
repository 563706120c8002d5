package unnamed;

/**
 * The line height of a paragraph, as a multiple of the font height.
 */
public final class LineSpacingSpan extends KindSpan {
    /**
     * A spacing of 1.5 means lines one and a half times the font height.
     */
    private final float spacing;

    public LineSpacingSpan(float spacing) {
        this.spacing = spacing;
    }

    public float getSpacing() {
        return spacing;
    }

    @Override
    public String toString() {
        return "LineSpacing(" + spacing + ")";
    }
}
