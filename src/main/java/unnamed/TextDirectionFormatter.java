package unnamed;

import android.text.SpannableStringBuilder;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

/**
 * Helper class to determine the text directionality for from strings. Also, provide the unicode
 * characters to mark the text with left-to-right and right-to-left embedding marks when needed.
 */
public final class TextDirectionFormatter {
    /**
     * Shared heuristic used by the default instances and by Builder.reset; build() compares
     * against it by reference.
     */
    public static final TextDirectionHeuristicCompat DEFAULT_DIRECTION =
        TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
    /**
     * U+200E LEFT-TO-RIGHT MARK and U+200F RIGHT-TO-LEFT MARK, appended outside the wrapped text
     * so neighbouring neutral characters resolve to the context direction.
     */
    public static final String LRM_STRING = Character.toString('\u200E');
    public static final String RLM_STRING = Character.toString('\u200F');

    // LTR
    private static final int DEFAULT_FLAGS = 2;
    public static final TextDirectionFormatter DEFAULT_LTR_INSTANCE =
        new TextDirectionFormatter(false, DEFAULT_FLAGS, DEFAULT_DIRECTION);

    // RTL
    public static final TextDirectionFormatter DEFAULT_RTL_INSTANCE =
        new TextDirectionFormatter(true, DEFAULT_FLAGS, DEFAULT_DIRECTION);

    public final boolean isRtlContext;
    public final int flags;
    public final TextDirectionHeuristicCompat defaultHeuristic;

    public TextDirectionFormatter(boolean isRtlContext, int flags,
        TextDirectionHeuristicCompat defaultHeuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.defaultHeuristic = defaultHeuristic;
    }

    /** Returns a formatter for the current default locale. */
    public static TextDirectionFormatter getInstance() {
        // A new Builder reads Locale.getDefault() on every call, so a locale change is picked up
        // by the next call; default options still return one of the shared instances.
        return new Builder().build();
    }

    /** Return true if stereo reset is enabled. */
    public boolean isStereoReset() {
        // Only bit 2 is tested; other bits of flags have no effect in this class.
        return (flags & 2) != 0;
    }

    /**
     * Returns a unicode wrapped version of the input string. It wraps a string with directional
     * embedding marks (LRE/RLE..PDF) if the directionality of the string is opposite to the context
     * directionality. Otherwise, it just returns the input string itself.
     * It also appends a trailing directional mark (LRM/RLM) after the LRE/RLE..PDF section, if
     * necessary.
     * Even if the string contains HTML entities, this method will consider these entities as normal
     * text. It does not remove the HTML entities.
     *
     * @return Input string after applying the above processing.
     * This method is lenient, and in case of input being 'null', it returns 'null'.
     */
    public CharSequence unicodeWrap(CharSequence str) {
        return wrapText(str, defaultHeuristic, true /* isolate */);
    }

    /**
     * Returns the directional mark (LRM/RLM) to put after the text, based on the text's exit
     * direction and the context directionality, or an empty string if none is needed.
     */
    public final String getTextMark(CharSequence str, TextDirectionHeuristicCompat heuristic) {
        boolean isRtl = heuristic.isRtl(str, 0, str.length());
        // In an LTR context, a mark follows text that is RTL overall or ends with an RTL run. For
        // example, "abc שלום" ends RTL (exit 1), so LRM is returned and trailing punctuation stays
        // LTR.
        if (!isRtlContext && (isRtl || getExitDirection(str) == 1)) {
            return LRM_STRING;
        } else if (isRtlContext && (!isRtl || getExitDirection(str) == -1)) {
            return RLM_STRING;
        } else {
            return "";
        }
    }

    /**
     * Returns the directional mark (LRM/RLM) to put before the text, based on the text's entry
     * direction and the context directionality, or an empty string if none is needed.
     */
    public final String getTextMarkOpposite(CharSequence str, TextDirectionHeuristicCompat heuristic) {
        boolean isRtl = heuristic.isRtl(str, 0, str.length());
        // Mirror of getTextMark, but it checks how the text starts, because this mark goes before
        // the text.
        if (!isRtlContext && (isRtl || getEntryDirection(str) == 1)) {
            return LRM_STRING;
        } else if (isRtlContext && (!isRtl || getEntryDirection(str) == -1)) {
            return RLM_STRING;
        } else {
            return "";
        }
    }

    /**
     * Returns the direction the text ends with.
     *
     * @return -1 for left-to-right, 1 for right-to-left, 0 if none was found
     */
    public static int getExitDirection(CharSequence str) {
        // The scanner holds mutable position state, so each call creates its own.
        return new DirectionalityScanner(str, false /* isHtml */).findLastStrongDirection();
    }

    /**
     * Wraps the text in embedding marks (LRE/RLE..PDF) when its direction differs from the context
     * directionality. When isolate is set, the directional marks after the text (and, with stereo
     * reset, before it) are added too.
     */
    public CharSequence wrapText(CharSequence str, TextDirectionHeuristicCompat heuristic,
        boolean isolate) {
        // Null passes straight through; every other input yields a new SpannableStringBuilder, not
        // the original object.
        if (str == null) {
            return null;
        }

        boolean isRtl = heuristic.isRtl(str, 0, str.length());

        SpannableStringBuilder result = new SpannableStringBuilder();

        // Order matters: the leading mark, then the optional embedding, then the trailing mark.
        // The marks are computed from the whole string under a fixed LTR or RTL heuristic matching
        // isRtl.
        if (isStereoReset() && isolate) {
            result.append(getTextMarkOpposite(str,
                isRtl ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR));
        }

        // U+202B (RLE) or U+202A (LRE) opens an embedding and U+202C (PDF) closes it. They are
        // added only when the text direction differs from the context, so same-direction text is
        // copied unchanged.
        if (isRtl != isRtlContext) {
            result.append(isRtl ? '\u202B' : '\u202A');
            result.append(str);
            result.append('\u202C');
        } else {
            result.append(str);
        }

        if (isolate) {
            result.append(getTextMark(str,
                isRtl ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR));
        }

        return result;
    }

    //<editor-fold desc="DirectionalityScanner">

    /**
     * Returns true if the locale's layout direction is right-to-left.
     */
    public static boolean isRtlLocale(Locale locale) {
        // True only when getLayoutDirectionFromLocale returns exactly 1 for the locale.
        return (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1);
    }

    /**
     * Returns the direction the text starts with.
     *
     * @return -1 for left-to-right, 1 for right-to-left, 0 if none was found
     */
    public static int getEntryDirection(CharSequence str) {
        return new DirectionalityScanner(str, false /* isHtml */).findFirstStrongDirection();
    }

    private static class DirectionalityScanner {

        /**
         * Precomputed directionality for chars below 0x700, filled once per class load; higher
         * chars fall through to Character.getDirectionality each time.
         */
        public static final byte[] DIRECTIONALITY_CACHE = new byte[0x700];

        static {
            for (int i = 0; i < 0x700; i++) {
                DIRECTIONALITY_CACHE[i] = Character.getDirectionality(i);
            }
        }

        public final CharSequence text;
        public final boolean isHtml;
        public final int length;
        public int position;
        /**
         * The character read last by the scanner.
         */
        public char currentChar;

        public DirectionalityScanner(CharSequence text, boolean isHtml) {
            this.text = text;
            this.isHtml = isHtml;
            this.length = text.length();
        }

        public static byte getDirectionality(char c) {
            return c < 0x700 ? DIRECTIONALITY_CACHE[c] : Character.getDirectionality(c);
        }

        public byte nextDirectionality() {
            // Always advances position by at least one char, so the forward scan loops terminate.
            currentChar = text.charAt(position);

            // A surrogate pair is read as one code point and position moves by 2. A lone high
            // surrogate gives charCount 1 and is classified by itself.
            if (Character.isHighSurrogate(currentChar)) {
                int codePoint = Character.codePointAt(text, position);
                position += Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            } else {

                position++;
                byte directionality = getDirectionality(currentChar);

                if (isHtml) {
                    // Treat tags and HTML entities as whitespace
                    if (currentChar == '<') {
                        directionality = skipTagForward();
                    } else if (currentChar == '&') {
                        directionality = skipEntityForward();
                    }
                }

                return directionality;
            }
        }

        /**
         * Scans the text forward from index 0 for its first strong directionality.
         *
         * @return -1 for left-to-right, 1 for right-to-left, 0 if none was found
         */
        public int findFirstStrongDirection() {
            position = 0;
            int firstOpenLevel = 0;
            int lastEmbeddingDirection = 0;
            int open = 0;

            // The loop stops once a non-neutral char is seen inside an embedding; its level is
            // then kept in firstOpenLevel. A strong char at level 0 returns immediately. Neutrals
            // at level 0 leave firstOpenLevel at 0 and scanning continues.
            while (position < length && firstOpenLevel == 0) {
                byte directionality = nextDirectionality();

                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                        if (open == 0) {
                            return -1;
                        }
                        firstOpenLevel = open;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                        if (open == 0) {
                            return 1;
                        }
                        firstOpenLevel = open;
                        break;
                    case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                        break;
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        open++;
                        lastEmbeddingDirection = -1;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        open++;
                        lastEmbeddingDirection = 1;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        open--;
                        lastEmbeddingDirection = 0;
                        break;
                    default:
                        firstOpenLevel = open;
                        break;
                }
            }

            if (firstOpenLevel == 0) {
                return 0;
            }

            // An embedding that is still open decides the direction.
            if (lastEmbeddingDirection != 0) {
                return lastEmbeddingDirection;
            }

            // Scan backward to the embedding that opened the first non-empty level.
            while (position > 0) {
                // Walking back, PDF raises the depth and openers lower it. The opener found at
                // firstOpenLevel gives the direction.
                switch (previousDirectionality()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (firstOpenLevel == open) {
                            return -1;
                        }
                        open--;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (firstOpenLevel == open) {
                            return 1;
                        }
                        open--;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        open++;
                        break;
                    default:
                        break;
                }
            }

            return 0;
        }

        /**
         * Scans the text backward from its end for its last strong directionality.
         *
         * @return -1 for left-to-right, 1 for right-to-left, 0 if none was found
         */
        public int findLastStrongDirection() {
            // Scans from the end. PDF increments open because, read backwards, it enters an
            // embedding.
            position = length;
            int lastOpenLevel = 0;
            int open = 0;

            while (position > 0) {
                byte directionality = previousDirectionality();

                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                        if (open == 0) {
                            return -1;
                        }
                        if (lastOpenLevel == 0) {
                            lastOpenLevel = open;
                        }
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                        if (open == 0) {
                            return 1;
                        }
                        if (lastOpenLevel == 0) {
                            lastOpenLevel = open;
                        }
                        break;
                    case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                        break;
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        // An opener at the recorded level returns its own direction. This also
                        // covers an opener met at level 0 before any strong char.
                        if (lastOpenLevel == open) {
                            return -1;
                        }
                        open--;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (lastOpenLevel == open) {
                            return 1;
                        }
                        open--;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        open++;
                        break;
                    default:
                        if (lastOpenLevel == 0) {
                            lastOpenLevel = open;
                        }
                        break;
                }
            }

            return 0;
        }

        public byte previousDirectionality() {
            // Always moves position back by at least one char; a surrogate pair counts as one step
            // of two chars.
            currentChar = text.charAt(position - 1);

            if (Character.isLowSurrogate(currentChar)) {
                int codePoint = Character.codePointBefore(text, position);
                position -= Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            } else {
                position--;
                byte directionality = getDirectionality(currentChar);

                if (isHtml) {
                    // Treat tags and HTML entities as whitespace
                    if (currentChar == '>') {
                        directionality = skipTagBackward();
                    } else if (currentChar == ';') {
                        directionality = skipEntityBackward();
                    }
                }

                return directionality;
            }
        }

        public final byte skipEntityForward() {
            // Consumes up to and including ';', or to the end of text. It reports whitespace even
            // when no ';' follows.
            while (position < length && currentChar != ';') {
                currentChar = text.charAt(position++);
            }
            return Character.DIRECTIONALITY_WHITESPACE;
        }

        public final byte skipEntityBackward() {
            int initialPosition = position;

            // Looks for the matching '&' before reaching an earlier ';'. If none is found,
            // position is restored and the ';' counts as an ordinary neutral.
            while (position > 0) {
                currentChar = text.charAt(--position);

                if (currentChar == '&') {
                    return Character.DIRECTIONALITY_WHITESPACE;
                }
                if (currentChar == ';') {
                    break;
                }
            }

            // The text was not an entity
            position = initialPosition;
            currentChar = ';';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
        }

        public final byte skipTagForward() {
            int initialPosition = position;

            while (position < length) {
                currentChar = text.charAt(position++);

                if (currentChar == '>') {
                    return Character.DIRECTIONALITY_WHITESPACE;
                } else if (currentChar == '"' || currentChar == '\'') {
                    char quote = currentChar;
                    while (position < length && (currentChar = text.charAt(position++)) != quote) {
                    }
                }
            }

            // The text was not an HTML tag.
            position = initialPosition;
            currentChar = '<';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
        }

        public final byte skipTagBackward() {
            int initialPosition = position;

            while (position > 0) {
                currentChar = text.charAt(--position);

                if (currentChar == '<') {
                    return Character.DIRECTIONALITY_WHITESPACE;
                }
                if (currentChar == '>') {
                    break;
                }

                // Quotes are skipped backwards, so a '<' inside an attribute value is not taken as
                // the tag start.
                if (currentChar == '"' || currentChar == '\'') {
                    char quote = currentChar;
                    while (position > 0 && (currentChar = text.charAt(--position)) != quote) {
                    }
                }
            }

            // The text was not an HTML tag.
            position = initialPosition;
            currentChar = '>';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
        }
    }
    //</editor-fold>

    public static final class Builder {
        public boolean isRtlContext;
        public int flags;
        public TextDirectionHeuristicCompat defaultHeuristic;

        /**
         * Default constructor: Decide if context is RTL or not according to the current locale.
         */
        public Builder() {
            reset(isRtlLocale(Locale.getDefault()));
        }

        /**
         * Returns a {@link TextDirectionFormatter} with default values for all configurable
         * options.
         */
        public static TextDirectionFormatter getDefaultInstance(boolean isRtlContext) {
            return isRtlContext ? DEFAULT_RTL_INSTANCE : DEFAULT_LTR_INSTANCE;
        }

        /**
         * Resets every configurable field to its default value.
         */
        public final void reset(boolean isRtlContext) {
            this.isRtlContext = isRtlContext;
            defaultHeuristic = DEFAULT_DIRECTION;
            flags = DEFAULT_FLAGS;
        }

        /**
         * Returns a {@link TextDirectionFormatter} with the currently configured options.
         */
        public TextDirectionFormatter build() {
            // Reference comparison on the heuristic; any other heuristic or flag value gives a
            // fresh instance.
            if (flags == DEFAULT_FLAGS && defaultHeuristic == DEFAULT_DIRECTION) {
                return getDefaultInstance(isRtlContext);
            } else {
                return new TextDirectionFormatter(isRtlContext, flags, defaultHeuristic);
            }
        }
    }
}
