package unnamed;

import java.util.regex.Pattern;

public final class LineOffsetsKt
{
    public static final Pattern newline;
    
    public static final int lastIndexOfAny(CharSequence $this$lastIndexOfAny, int startIndex, char... chars) {
        int index = 0;
        if (startIndex == index) {
            return index;
        }

        for (int i = startIndex - 1; i >= 0; --i) {
            if (kotlin.collections.ArraysKt.contains(chars, $this$lastIndexOfAny.charAt(i))) {
                return i+1;
            }
        }
        return index;
    }

    public static final int findSectionEnd(CharSequence $this$findSectionEnd, int startIndex) {
        Checks.checkNotNullParameter($this$findSectionEnd, "$this$findSectionEnd");
        return findLineEndAny($this$findSectionEnd, startIndex, new char[]{'\u000B'});
    }

    public static final int findSectionStart(CharSequence $this$findSectionStart, int startIndex) {
        Checks.checkNotNullParameter($this$findSectionStart, "$this$findSectionStart");
        return lastIndexOfAny($this$findSectionStart, startIndex, new char[]{'\u000B'});
    }

    public static final int findSoftLineEnd(CharSequence $this$findSoftLineEnd, int startIndex) {
        Checks.checkNotNullParameter($this$findSoftLineEnd, "$this$findSoftLineEnd");
        return findLineEndAny($this$findSoftLineEnd, startIndex, '\n', '\u2028', '\u000B');
    }

    public static final int getLineEnd(CharSequence $this$getLineEnd, int line) {
        Checks.checkNotNullParameter($this$getLineEnd, "$this$getLineEnd");
        int n = $this$getLineEnd.length();
        if (n >= 0) {
            int currPos = 0; //< current position
            int curLn = -1; //< current line
            
            while (! ((currPos == n || $this$getLineEnd.charAt(currPos) == '\n') && ++curLn == line)) {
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

    public static final int getLineOf(CharSequence $this$getLineOf, int offset) {
        Checks.checkNotNullParameter($this$getLineOf, "$this$getLineOf");
        int n = 0, count = 0;
        for (; n < offset; ++n) {
            if ($this$getLineOf.charAt(n) == '\n') {
                ++count;
            }
        }
        return count;
    }

    public static final int getLineStart(CharSequence $this$getLineStart, int line) {
        Checks.checkNotNullParameter($this$getLineStart, "$this$getLineStart");
        if (line == 0) {
            return 0;
        } else {
            int n = $this$getLineStart.length();
            
            int curLn = 0;
            for (int i = 0; i < n; ++i) {
                if ($this$getLineStart.charAt(i) == '\n' && ++curLn == line) {
                    return i + 1;
                }
            }
            return -1;
        }
    }

    public static final int lineCount(CharSequence $this$lineCount) {
        Checks.checkNotNullParameter($this$lineCount, "$this$lineCount");
        int n = $this$lineCount.length();
        int count = 1;
        for (int i = 0; i < n; ++i) {
            if ($this$lineCount.charAt(i) == '\n') {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns the position after the last line break before startIndex, or 0 if there is none.
     */
    public static final int findLineStart(CharSequence $this$findLineStart, int startIndex) {
        Checks.checkNotNullParameter($this$findLineStart, "$this$findLineStart");
        return lastIndexOfAny($this$findLineStart, startIndex, '\n', '\u000B');
    }

    /**
     * Returns whether the first match of the given pattern in the sequence starts at index 0.
     */
    public static final boolean startsWith(CharSequence $this$startsWith, RegexRule pattern) {
        Checks.checkNotNullParameter($this$startsWith, "$this$startsWith");
        Checks.checkNotNullParameter(pattern, "pattern");
        TextMatch match = pattern.matcher($this$startsWith);
        if (!match.hasMatch()) {
            return false;
        }
        return match.start() == 0;
    }

    public static final int findLineEndAny(CharSequence $this$findLineEnd, int startIndex, char... linebreaks) {
        int i = startIndex;
        int n = $this$findLineEnd.length();
        
        while (i < n) {
            if (kotlin.collections.ArraysKt.contains(linebreaks, $this$findLineEnd.charAt(i))) {
                return Math.min(i + 1, $this$findLineEnd.length());
            } else {
                ++i;
            }
        }
        return $this$findLineEnd.length();
    }
    
    public static final int findLineEnd(CharSequence $this$findLineEnd, int startIndex) {
        Checks.checkNotNullParameter($this$findLineEnd, "$this$findLineEnd");
        return findLineEndAny($this$findLineEnd, startIndex, new char[]{'\n', '\u000B'});
    }
    
    public static final boolean contains(CharSequence $this$contains, RegexRule pattern) {
        Checks.checkNotNullParameter($this$contains, "$this$contains");
        Checks.checkNotNullParameter(pattern, "pattern");
        return pattern.matcher($this$contains).hasMatch();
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
