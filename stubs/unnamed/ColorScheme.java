/*
 * Stand-in for the colour scheme of the terminal emulator library the app was built against
 * (Jackpal's "emulatorview", served by no registry): the default foreground and background colours
 * of a terminal view. Written here from the app's callers.
 */
package unnamed;

public class ColorScheme {
    private final int foreColor;
    private final int backColor;

    public ColorScheme(int foreColor, int backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    public int getForeColor() {
        return foreColor;
    }

    public int getBackColor() {
        return backColor;
    }
}
