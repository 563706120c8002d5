/*
 * Draws terminal text from a sprite sheet of 4 by 8 pixel glyphs, coloring each through a color
 * matrix filter. drawChars unpacks the color word into background, foreground and effect bits,
 * applies swaps, index shifts and selection, draws the run, then redraws the cursor cell over it.
 * drawCharRun calls setTint, which rebuilds the matrix only when the color pair changes, then
 * blits each character's sprite cell.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class TintedGlyphRenderer extends CellRenderer {

    private static final int SPRITE_WIDTH = 4;

    private static final int SPRITE_HEIGHT = 8;

    private static final int COLORS_PER_CHANNEL = 8;

    public int lastSecondColor, lastFirstColor;

    public Bitmap spriteSheet;
    public Paint paint;
    public float[] colorMatrix;

    public TintedGlyphRenderer(Resources res, RenderConfig config) {
        super(config);

        spriteSheet = BitmapFactory.decodeResource(res, Drawables.atari_small_nodpi);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public float getGlyphAdvance() {
        return SPRITE_WIDTH;
    }

    @Override
    public int getGlyphWidth() {
        return 8;
    }

    @Override
    public int getGlyphLeftOffset() {
        return 0;
    }

    @Override
    public void drawChars(Canvas canvas, float left, float baseline,
                          int totalCol, int line, char[] text,
                          int col, int count, boolean isSelected,
                          int color, int cursorColumnIndex, int leftTopRow, int leftOffset, int width, int fontSize) {
        int backColor = PackedInts.getMidBits(color);
        int foreColor = PackedInts.getLowBits(color);
        int effect = PackedInts.getHighBits(color);

        // Effect bit 0x10 or 0x02 swaps the colors, and reverseVideo flips that again, so the two
        // together cancel.
        boolean doInvert = this.reverseVideo ^ (effect & 0x12) != 0;
        if (doInvert) {
            int tmp = backColor;
            backColor = foreColor;
            foreColor = tmp;
        }

        // Effect bit 1 moves a background index below 8 up by 8, e.g. 3 becomes 11; bit 8 does the
        // same for the foreground.
        if ((effect & 1) != 0 && backColor < COLORS_PER_CHANNEL) {
            backColor += COLORS_PER_CHANNEL;
        }
        if ((effect & 8) != 0 && foreColor < COLORS_PER_CHANNEL) {
            foreColor += COLORS_PER_CHANNEL;
        }

        if (isSelected)
            foreColor = 259;

        boolean doFade = (effect & 0x20) != 0;

        // With effect bit 0x20 both tint ends are the foreground, so every glyph pixel maps to
        // that one color.
        drawCharRun(canvas, left, baseline, totalCol, text, col, count, doFade ? foreColor : backColor, foreColor);

        // draw the cursor cell over the run
        if (totalCol <= cursorColumnIndex && cursorColumnIndex < totalCol + count) {
            // E.g. totalCol 10, count 5, cursor 12: the cell at x = left + 48 is redrawn from
            // text[col + 2] with palette entries 258 and 259.
            drawCharRun(canvas, left, baseline, cursorColumnIndex,
                    text, col + cursorColumnIndex - totalCol, 1,
                    258, 259);
        }
    }

    public final void drawCharRun(Canvas canvas, float left, float baseline, int col, char[] text,
                                  int textoffset, int count, int foreColor, int backColor) {
        setTint(palette[foreColor], palette[backColor]);

        int dx = (int) left + col * SPRITE_WIDTH;

        int afterDecimal = (int) baseline;
        Rect sprite = new Rect();
        Rect dest = new Rect();
        dest.top = afterDecimal - SPRITE_HEIGHT;
        dest.bottom = afterDecimal;

        int backPixel = palette[backColor];
        // Set when the background differs from palette[257]; only otherwise are spaces skipped.
        boolean backgroundIsDefaultColor = (backPixel != palette[257]);

        for (int i = 0; i < count; i++) {
            char c = text[textoffset + i];
            if (c < 128 && (c != ' ' || backgroundIsDefaultColor)) {
                // The sheet is 32 glyphs wide and 4 high: 'A' (65) sits at column 1, row 2, so its
                // sprite starts at x 4, y 16.
                int x0 = (c & 31) * SPRITE_WIDTH;
                int y0 = ((c >> 5) & 3) * SPRITE_HEIGHT;
                sprite.set(x0, y0, x0 + SPRITE_WIDTH, y0 + SPRITE_HEIGHT);
                dest.left = dx;
                dest.right = dx + SPRITE_WIDTH;
                canvas.drawBitmap(spriteSheet, sprite, dest, paint);
            }
            dx += SPRITE_WIDTH;
        }
    }

    public final void setTint(int back, int front) {
        // The null check forces the first build even when both colors equal the fields' initial 0.
        if (back != lastFirstColor || front != lastSecondColor || colorMatrix == null) {
            lastFirstColor = back;
            lastSecondColor = front;

            if (colorMatrix == null) {
                colorMatrix = new float[20];
                // Entry 18 passes alpha through unchanged; entries outside the RGB diagonal and
                // offsets stay 0.
                colorMatrix[18] = 1.0f;
            }

            int shift;
            for (int i = 0; i < 3; i++) {
                shift = (2 - i) * 8;
                // Each channel maps as back + in * (front - back) / 255: with back 0x20 and front
                // 0xA0, input 0 gives 0x20 and input 255 gives 0xA0.
                int colorRange = ((front >> shift) & 0xFF) - ((back >> shift) & 0xFF);
                colorMatrix[i * 6] = colorRange * (1f / 255f);
                colorMatrix[i * 5 + 4] = ((back >> shift) & 0xFF);
            }

            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }
}
