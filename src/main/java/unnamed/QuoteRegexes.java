/*
 * Two precompiled regexes for single-quoted and double-quoted spans. A quote counts only when it
 * is not preceded by a non-backslash character followed by a backslash. A span ends at the next
 * such quote, or, if none follows on that line, at the newline or end of input. In say 'it\'s' ok,
 * the match is 'it\'s'.
 */
package unnamed;

import kotlin.text.Regex;

final public class QuoteRegexes {

    /***************************************************************************************
     * Methods
     **************************************************************************************/
    final public static Regex getDoubleQuoteRegex() {
        return QuoteRegexes.doubleQuoteRegex;
    }

    final public static Regex getSingleQuoteRegex() {
        return QuoteRegexes.singleQuoteRegex;
    }

    /***************************************************************************************
     * Variables
     **************************************************************************************/
    final public static Regex singleQuoteRegex = new Regex("(?<![^\\\\]\\\\)'(.*?(?<![^\\\\]\\\\)'|(.*?(\n|\\z)))");

    /**
     * Same structure as singleQuoteRegex with a double quote. The dot excludes newlines, so an
     * unclosed string stops at the end of its line.
     */
    final public static Regex doubleQuoteRegex = new Regex("(?<![^\\\\]\\\\)\"(.*?(?<![^\\\\]\\\\)\"|(.*?(\n|\\z)))");
}
