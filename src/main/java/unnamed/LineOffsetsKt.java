package unnamed;

import java.util.regex.Pattern;

public final class LineOffsetsKt
{
    public static final Pattern newline;
    
    public static final int lastIndexOfAny(CharSequence text, int startIndex, char... chars) {
        int index = 0;
        if (startIndex == index) {
            return index;
        }

        for (int i = startIndex - 1; i >= 0; --i) {
            if (kotlin.collections.ArraysKt.contains(chars, text.charAt(i))) {
                return i+1;
            }
        }
        return index;
    }

    public static final int findSectionEnd(CharSequence text, int startIndex) {
        Checks.checkNotNullParameter(text, "text");
        return findLineEndAny(text, startIndex, new char[]{'\u000B'});
    }

    public static final int findSectionStart(CharSequence text, int startIndex) {
        Checks.checkNotNullParameter(text, "text");
        return lastIndexOfAny(text, startIndex, new char[]{'\u000B'});
    }

    public static final int findSoftLineEnd(CharSequence text, int startIndex) {
        Checks.checkNotNullParameter(text, "text");
        return findLineEndAny(text, startIndex, '\n', '\u2028', '\u000B');
    }

    public static final int getLineEnd(CharSequence text, int line) {
        Checks.checkNotNullParameter(text, "text");
        int n = text.length();
        if (n >= 0) {
            int currPos = 0; //< current position
            int curLn = -1; //< current line
            
            while (! ((currPos == n || text.charAt(currPos) == '\n') && ++curLn == line)) {
                if (currPos == n) {
                    return -1;
                }
                ++currPos;
            }
            //< next char
            return Math.min(++currPos, n);
        } else {
            return -1;
        }
    }

    public static final int getLineOf(CharSequence text, int offset) {
        Checks.checkNotNullParameter(text, "text");
        int n = 0, count = 0;
        for (; n < offset; ++n) {
            if (text.charAt(n) == '\n') {
                ++count;
            }
        }
        return count;
    }

    public static final int getLineStart(CharSequence text, int line) {
        Checks.checkNotNullParameter(text, "text");
        if (line == 0) {
            return 0;
        } else {
            int n = text.length();
            
            int curLn = 0;
            for (int i = 0; i < n; ++i) {
                if (text.charAt(i) == '\n' && ++curLn == line) {
                    return i + 1;
                }
            }
            return -1;
        }
    }

    public static final int lineCount(CharSequence text) {
        Checks.checkNotNullParameter(text, "text");
        int n = text.length();
        int count = 1;
        for (int i = 0; i < n; ++i) {
            if (text.charAt(i) == '\n') {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns the position after the last line break before startIndex, or 0 if there is none.
     */
    public static final int findLineStart(CharSequence text, int startIndex) {
        Checks.checkNotNullParameter(text, "text");
        return lastIndexOfAny(text, startIndex, '\n', '\u000B');
    }

    /**
     * Returns whether the first match of the given pattern in the sequence starts at index 0.
     */
    public static final boolean startsWith(CharSequence text, RegexRule pattern) {
        Checks.checkNotNullParameter(text, "text");
        Checks.checkNotNullParameter(pattern, "pattern");
        TextMatch match = pattern.matcher(text);
        if (!match.hasMatch()) {
            return false;
        }
        return match.start() == 0;
    }

    public static final int findLineEndAny(CharSequence text, int startIndex, char... linebreaks) {
        int i = startIndex;
        int n = text.length();
        
        while (i < n) {
            if (kotlin.collections.ArraysKt.contains(linebreaks, text.charAt(i))) {
                return Math.min(i + 1, text.length());
            } else {
                ++i;
            }
        }
        return text.length();
    }
    
    public static final int findLineEnd(CharSequence text, int startIndex) {
        Checks.checkNotNullParameter(text, "text");
        return findLineEndAny(text, startIndex, new char[]{'\n', '\u000B'});
    }
    
    public static final boolean contains(CharSequence text, RegexRule pattern) {
        Checks.checkNotNullParameter(text, "text");
        Checks.checkNotNullParameter(pattern, "pattern");
        return pattern.matcher(text).hasMatch();
    }

    public static final void checkRange(CharSequence text, int start, int end) {
        Checks.checkNotNullParameter(text, "text");
        if (start < 0) {
            throw new IllegalArgumentException("start " + start + " is negative");
        } else if (end > text.length()) {
            throw new IllegalArgumentException("end " + end + " exceeds the length " + text.length());
        } else if (start > end) {
            throw new IllegalArgumentException("start " + start + " exceeds the end " + end);
        }
    }
    
    public static final Pattern getNewline() {
        return LineOffsetsKt.newline;
    }
    static {
        final Pattern compile = Pattern.compile("\n");
        Checks.checkNotNullExpressionValue(compile, "JavaPattern.compile(\"\\n\")");
        newline = compile;
    }
 
}
