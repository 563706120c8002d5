/*
 * Stand-in for the base text renderer of the terminal emulator library the app was built against
 * (Jackpal's "emulatorview", served by no registry); the project's MonoTextRenderer extends it.
 * Holds the palette that cell attributes index: 0-15 the ANSI colours, 16-255 filled from them,
 * 256 default foreground, 257 default background, 258 text under the cursor, 259 cursor and
 * selection background.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class CellRenderer {
    private static final int[] ANSI = {
        0xff000000, 0xffcd0000, 0xff00cd00, 0xffcdcd00, 0xff0000ee, 0xffcd00cd, 0xff00cdcd, 0xffe5e5e5,
        0xff7f7f7f, 0xffff0000, 0xff00ff00, 0xffffff00, 0xff5c5cff, 0xffff00ff, 0xff00ffff, 0xffffffff
    };

    public final int[] palette = new int[260];
    public boolean reverseVideo;
    private final Paint cursorPaint = new Paint();

    public CellRenderer(ColorScheme scheme) {
        // Indexes 16-255 repeat the 16 ANSI colours here; the library's table holds the xterm
        // colour cube and grey ramp there.
        for (int i = 0; i < 256; i++) palette[i] = ANSI[i % 16];
        palette[256] = scheme.getForeColor();
        palette[257] = scheme.getBackColor();
        palette[258] = scheme.getBackColor();
        palette[259] = scheme.getForeColor();
    }

    public void setReverseVideo(boolean reverseVideo) {
        this.reverseVideo = reverseVideo;
    }

    /** A block cursor over the cell; visibility 0 hides it. */
    protected void drawCursor(Canvas canvas, int x, float y, float width, int height, int visibility) {
        if (visibility == 0) return;
        cursorPaint.setColor(palette[259]);
        canvas.drawRect(x, y - height, x + width, y, cursorPaint);
    }

    public abstract int getHeight();

    public abstract float getCharWidth();

    public abstract int getLineSpacing();

    public abstract void drawCell(Canvas canvas, float xOff, float yOff, int column, int length, char[] text,
            int runStart, int runLength, boolean isSelected, int attr, int cursorIndex, int cursorStart,
            int cursorCharCount, int cursorWidth, int cursorVisibility);
}
