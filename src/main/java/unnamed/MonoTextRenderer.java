/*
 * Draws runs of terminal text in a monospace font. Font metrics are measured once in the
 * constructor. Each drawCell call paints the run's background, then the cursor if it falls in the
 * run, then the glyphs, with colors chosen from the packed attr word and the palette. The shared
 * paint's bold and underline flags are set per run and reset at the end.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class MonoTextRenderer extends CellRenderer {
  public Paint paint = new Paint();
  // Metrics for the text cell
  public int lineSpacing;
  public int height;
  public int ascent;
  public float charWidth;

  /**
   * For example, a font spacing of 23.4 rounds up to 24 and an ascent of -18.2 rounds up to -18,
   * so height is 6.
   */
  public MonoTextRenderer(int fontSize, ColorScheme config) {
    super(config);
    paint.setTypeface(Typeface.MONOSPACE);
    paint.setAntiAlias(true);
    paint.setTextSize(fontSize);
    lineSpacing = (int) Math.ceil(paint.getFontSpacing());
    // Ascent is negative
    ascent = (int) Math.ceil(paint.ascent());
    height = lineSpacing + ascent;
    // Monospace glyphs share one advance, so the width of 'X' is used for every column.
    charWidth = paint.measureText(measureChars, 0, measureChars.length);
  }

  public static final char[] measureChars = new char[] { 'X' };

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public float getCharWidth() {
    return charWidth;
  }

  @Override
  public int getLineSpacing() {
    return lineSpacing;
  }

  @Override
  public void drawCell(
          Canvas canvas,
          float xOff, float yOff, int column, int length, char[] text,
          int runStart, int runLength, boolean isSelected,
          int attr, int cursorIndex, int cursorStart, int cursorCharCount, int cursorWidth,
          int cursorVisibility) {
    int fg = PackedInts.getMidBits(attr);
    int bg = PackedInts.getLowBits(attr);
    int rv = PackedInts.getHighBits(attr);

    // A nonzero result of rv & 0x12 is XORed with reverseVideo, so reverseVideo inverts the swap
    // decision.
    boolean reverse = (rv & 0x12) != 0 ^ reverseVideo;
    // Swap fg / bg.
    if (reverse) {
      int temp = fg;
      fg = bg;
      bg = temp;
    }
    if (isSelected) {
      bg = 259;
    }
    // Background indices 0 to 7 are raised by 8, so 3 becomes 11. Indices 8 and above stay as they
    // are.
    if ((rv & 8) != 0 && bg < 8) { // bright
      bg += 8;
    }

    paint.setColor(palette[bg]);

    float left = xOff + column * charWidth;
    // Fills length cells wide, from yOff + ascent - height down to yOff.
    canvas.drawRect(left, yOff + ascent - height, left + charWidth * length,
            yOff, paint);
    // True when cursorIndex lies in the half-open range [column, column + length).
    boolean cursorFlag = column <= cursorIndex
            && cursorIndex < column + length;
    float cursorLeft = 0;
    if (cursorFlag) {
      cursorLeft = xOff + cursorIndex * charWidth;
      drawCursor(canvas, (int) cursorLeft, yOff, cursorWidth * charWidth,
              lineSpacing, cursorVisibility);
    }

    // Bit 0x20 skips only the glyphs; the background and cursor are still drawn.
    boolean invisible = (rv & 0x20) != 0;
    if (!invisible) {
      boolean bold = (rv & 1) != 0;
      boolean underline = (rv & 4) != 0;
      if (bold) {
        paint.setFakeBoldText(true);
      }
      if (underline) {
        paint.setUnderlineText(true);
      }

      // Text color
      int color;
      // Bold text with a foreground of 0 to 7 uses the palette entry 8 higher.
      if (bold && fg < 8) {
        color = palette[fg + 8];
      } else {
        color = palette[fg];
      }
      paint.setColor(color);
      float textY = yOff - height;
      if (cursorFlag) {
        // Prepend part (these chars are in front of inverse cursor).
        int prependChars = cursorStart - runStart;
        // Append part (these chars are after of inverse cursor).
        int appendChars =
                runLength - (prependChars + cursorCharCount);
        // Prepend part.
        if (prependChars > 0) {
          canvas.drawText(text, runStart, prependChars, left,
                  textY, paint);
        }
        // Draw inverse cursor.
        paint.setColor(palette[258]);
        canvas.drawText(
                text, cursorStart, cursorCharCount, cursorLeft, textY, paint);
        // Append part.
        if (appendChars > 0) {
          paint.setColor(color);
          canvas.drawText(text,
                  cursorStart + cursorCharCount,
                  appendChars,
                  cursorLeft + cursorWidth * charWidth,
                  textY,
                  paint);
        }
      } else {
        canvas.drawText(text, runStart, runLength, left,
                textY, paint);
      }
      // The paint is shared across calls, so flags set for this run must be cleared.
      if (bold) {
        paint.setFakeBoldText(false);
      }
      if (underline) {
        paint.setUnderlineText(false);
      }
    }
  }
}
