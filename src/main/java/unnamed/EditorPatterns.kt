package unnamed

val openBrace: SearchPattern = "\\{".asPattern()
val closeBrace: SearchPattern = "\\}".asPattern()
/**
 * The lookahead requires no '{' or ';' up to the end of input, so only a keyword whose braceless
 * body is still open there matches.
 */
val controlKeywords: SearchPattern = "\\b(?:if|else|for|while|do)\\b\\s*(?:\\(.*?\\))?(?=[^\\{\\;]*\\z)".asPattern()
val caseLabels: SearchPattern = "(?:case|default)(?!.*?\\{)(?!(?:.|\n)*?(?:\\}|break|case|default|return|continue|throw))".asPattern()

// Matches a control keyword and its parenthesised header when its body has no braces
val controlStatementMatcher: SearchPattern = asPattern { str, i ->
    val controlKeyword = listOf("if", "else", "for", "while", "do", "when").find { ctl ->
        str.containsAt(i, ctl)
    }
    if (controlKeyword == null) return@asPattern null

    val parenClose = (i + controlKeyword.length).skipIndent(str).findClosingParen(str)
    val bodyOffset = parenClose.skipIndent(str).skipComments(str, true).skipNewline(str)

    // if the body has braces, it's fine
    if (str[bodyOffset] == '{') return@asPattern null

    // check if we can reach the end without encountering the ';' or '\n' chars
    for (j in bodyOffset.skipComments(str, true).skipNewline(str) until str.length) {
        when (str[j]) {
            ';', '\n' -> return@asPattern null
        }
    }
    // Reached only when no ';' or newline follows the body, so the statement is the last,
    // unfinished one; the match spans the keyword through the closing parenthesis.
    return@asPattern i..parenClose
}

val CFamilyOffsetters: List<SearchPattern> by lazy {
    listOf(openBrace, controlKeywords, caseLabels)
}
val CFamilyDeoffsetters: List<SearchPattern> by lazy {
    listOf(closeBrace)
}
val CFamilyNeutrals: List<SearchPattern> by lazy {
    listOf(lineComment, blockComment, charLiteral, stringLiteral)
}
