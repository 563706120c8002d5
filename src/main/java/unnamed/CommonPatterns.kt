package unnamed

/**
 * The comment and quote patterns the editors share, under the names they call them by.
 */
object CommonPatterns {
    @JvmStatic
    val lineComment: SearchPattern get() = unnamed.lineComment

    @JvmStatic
    val blockComment: SearchPattern get() = unnamed.blockComment

    /** Nestable block comments (Kotlin). */
    @JvmStatic
    val docComment: SearchPattern get() = nestedComment

    @JvmStatic
    val doubleQuote: SearchPattern by lazy { QuoteRegexes.doubleQuoteRegex.asPattern() }

    @JvmStatic
    val singleQuote: SearchPattern by lazy { QuoteRegexes.singleQuoteRegex.asPattern() }

    /**
     * A backtick ends the quote unless one backslash precedes it: \` is escaped but \\` closes. An
     * unclosed quote runs to the end of the line or text.
     */
    @JvmStatic
    val backtickQuote: SearchPattern by lazy { Regex("(?<![^\\\\]\\\\)`(.*?(?<![^\\\\]\\\\)`|(.*?(\n|\\z)))").asPattern() }

    /**
     * These return the same patterns as the properties, for callers that use call syntax.
     */
    fun lineComment() = lineComment

    fun blockComment() = blockComment

    fun stringLiteral() = unnamed.stringLiteral

    fun charLiteral() = unnamed.charLiteral
}

/**
 * The C-family indent rules.
 */
object IndentPatterns {
    /**
     * These are the same lists as CFamilyOffsetters and CFamilyDeoffsetters, not copies.
     */
    @JvmStatic
    val offsetters: List<SearchPattern> get() = CFamilyOffsetters

    @JvmStatic
    val deoffsetters: List<SearchPattern> get() = CFamilyDeoffsetters

    fun offsetters() = offsetters

    fun deoffsetters() = deoffsetters
}
