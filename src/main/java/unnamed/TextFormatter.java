package unnamed;

/**
 * Formats the "source:line" of a console message for the log view; the text is shown as it is.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String format(String text) {
        // The text is returned unchanged, and null stays null.
        return text;
    }
}
