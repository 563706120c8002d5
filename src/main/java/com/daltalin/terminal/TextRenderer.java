/*
 * Contract for drawing terminal text: it reports cell metrics and paints count characters of cbuf
 * from index with the given colors, font, cursor mode and reverse-video state.
 */
package com.daltalin.terminal;

import android.graphics.Canvas;

public interface TextRenderer {
    int getCharHeight();
    float getCharAscent();
    int getTextSize();
    void drawText(Canvas canvas, float x, float y, int foreColor, int backColor, char[] cbuf, int index,
                  int count, boolean bold, int font, int cursorMode, int leadingSpace, int cursorTextColor, int defaultBackColor, int defaultForeColor);
    void setReverseVideo(boolean reverseVideo);
}
