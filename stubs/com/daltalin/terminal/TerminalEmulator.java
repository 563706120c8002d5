/*
 * Stand-in for the screen model of the terminal emulator library the app was built against
 * (Jackpal's "emulatorview", served by no registry). A small VT100 subset written here: printable
 * text with line wrap, CR, LF, BS, TAB, and the CSI sequences a shell's `clear` and line editing
 * send (cursor moves H/f/A/B/C/D, erase J/K; SGR "m" and the rest are read and ignored). Rows that
 * scroll off the top go to a bounded scrollback.
 */
package com.daltalin.terminal;

import java.util.ArrayList;
import java.util.Arrays;

public class TerminalEmulator {

    private static final int MAX_SCROLLBACK = 1000;

    private int columns;
    private int rows;
    private char[][] screen;
    private final ArrayList<String> scrollback = new ArrayList<>();
    private int cursorRow;
    private int cursorCol;
    private int scrollCounter;
    // 0: text, 1: after ESC, 2: inside a CSI sequence
    private int escState;
    private final StringBuilder csiParams = new StringBuilder();

    public TerminalEmulator(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        screen = newScreen(columns, rows);
    }

    private static char[][] newScreen(int columns, int rows) {
        char[][] s = new char[rows][columns];
        for (char[] row : s) Arrays.fill(row, ' ');
        return s;
    }

    public void append(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            process(text.charAt(i));
        }
    }

    private void process(char c) {
        if (escState == 1) {
            if (c == '[') {
                escState = 2;
                csiParams.setLength(0);
            } else {
                // Any byte after ESC other than '[' ends the sequence here. ESC 7 and ESC 8 (save
                // and restore cursor) therefore do nothing, and a designator such as ESC ( B
                // prints its B, whereas the library carries these sequences out.
                escState = 0;
            }
            return;
        }
        if (escState == 2) {
            if (c >= 0x40 && c <= 0x7e) {
                escState = 0;
                doCsi(c);
            } else {
                csiParams.append(c);
            }
            return;
        }
        switch (c) {
            case 27: escState = 1; break;
            case '\r': cursorCol = 0; break;
            case '\n': lineFeed(); break;
            case '\b': if (cursorCol > 0) cursorCol--; break;
            // Tab stops here are fixed at every eighth column with no way to set or clear them,
            // whereas the library keeps settable tab stops.
            case '\t': cursorCol = Math.min(columns - 1, (cursorCol / 8 + 1) * 8); break;
            default:
                if (c < 32 || c == 127) break;
                if (cursorCol >= columns) {
                    cursorCol = 0;
                    lineFeed();
                }
                screen[cursorRow][cursorCol++] = c;
        }
    }

    private int param(int index, int defaultValue) {
        String[] parts = csiParams.toString().replace("?", "").split(";");
        if (index >= parts.length || parts[index].isEmpty()) return defaultValue;
        try {
            return Integer.parseInt(parts[index]);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void doCsi(char command) {
        switch (command) {
            case 'H': case 'f':
                cursorRow = clamp(param(0, 1) - 1, rows);
                cursorCol = clamp(param(1, 1) - 1, columns);
                break;
            case 'A': cursorRow = clamp(cursorRow - param(0, 1), rows); break;
            case 'B': cursorRow = clamp(cursorRow + param(0, 1), rows); break;
            case 'C': cursorCol = clamp(cursorCol + param(0, 1), columns); break;
            case 'D': cursorCol = clamp(cursorCol - param(0, 1), columns); break;
            case 'K': {
                int mode = param(0, 0);
                int col = Math.min(cursorCol, columns);
                if (mode == 0) Arrays.fill(screen[cursorRow], col, columns, ' ');
                else if (mode == 1) Arrays.fill(screen[cursorRow], 0, Math.min(col + 1, columns), ' ');
                else Arrays.fill(screen[cursorRow], ' ');
                break;
            }
            case 'J': {
                int mode = param(0, 0);
                // Any mode other than 0 clears the whole screen here. ESC[1J, which in the library
                // clears only from the top through the cursor, therefore also wipes the rows below
                // the cursor.
                if (mode == 0) {
                    Arrays.fill(screen[cursorRow], Math.min(cursorCol, columns), columns, ' ');
                    for (int r = cursorRow + 1; r < rows; r++) Arrays.fill(screen[r], ' ');
                } else {
                    for (char[] row : screen) Arrays.fill(row, ' ');
                }
                break;
            }
            default:
                break;
        }
    }

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(value, size - 1));
    }

    private void lineFeed() {
        if (cursorRow < rows - 1) {
            cursorRow++;
            return;
        }
        scrollback.add(rowText(screen[0]));
        if (scrollback.size() > MAX_SCROLLBACK) scrollback.remove(0);
        System.arraycopy(screen, 1, screen, 0, rows - 1);
        char[] last = new char[columns];
        Arrays.fill(last, ' ');
        screen[rows - 1] = last;
        scrollCounter++;
    }

    private static String rowText(char[] row) {
        int end = row.length;
        while (end > 0 && row[end - 1] == ' ') end--;
        return new String(row, 0, end);
    }

    /** Keeps the rows nearest the cursor when the size changes. */
    public void resize(int newColumns, int newRows) {
        if (newColumns <= 0 || newRows <= 0 || (newColumns == columns && newRows == rows)) return;
        char[][] next = newScreen(newColumns, newRows);
        int shift = Math.max(0, cursorRow + 1 - newRows);
        for (int r = 0; r < shift; r++) scrollback.add(rowText(screen[r]));
        for (int r = shift; r < rows && r - shift < newRows; r++) {
            System.arraycopy(screen[r], 0, next[r - shift], 0, Math.min(columns, newColumns));
        }
        screen = next;
        cursorRow -= shift;
        cursorCol = Math.min(cursorCol, newColumns - 1);
        columns = newColumns;
        rows = newRows;
    }

    public String getTranscriptText() {
        StringBuilder sb = new StringBuilder();
        for (String line : scrollback) sb.append(line).append('\n');
        int last = rows - 1;
        while (last > cursorRow && rowText(screen[last]).isEmpty()) last--;
        for (int r = 0; r <= last; r++) {
            sb.append(rowText(screen[r]));
            if (r < last) sb.append('\n');
        }
        return sb.toString();
    }

    public char[] getRow(int row) {
        return screen[row];
    }

    public String getScrollbackRow(int index) {
        return scrollback.get(index);
    }

    public int getScrollbackSize() {
        return scrollback.size();
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCursorRow() {
        return cursorRow;
    }

    public int getCursorCol() {
        return cursorCol;
    }

    public int getScrollCounter() {
        return scrollCounter;
    }

    public void clearScrollCounter() {
        scrollCounter = 0;
    }
}
