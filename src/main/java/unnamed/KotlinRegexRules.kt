/*
 * Registers the Kotlin keywords for highlighting as bare-word regexes, plus two hand-written rules
 * for set and get used as accessor keywords. Each rule scans forward from index i and returns a
 * MatchRange covering just the three keyword letters, or null to reject that position.
 */
package unnamed

object KotlinRegexRules : KeywordRegistry(true) {
    init {
        keyword(Regex("package"))
        keyword(Regex("as"))
        keyword(Regex("typealias"))
        keyword(Regex("class"))
        keyword(Regex("this"))
        keyword(Regex("super"))
        keyword(Regex("val"))
        keyword(Regex("var"))
        keyword(Regex("fun"))
        keyword(Regex("for"))
        keyword(Regex("null"))
        keyword(Regex("true"))
        keyword(Regex("false"))
        keyword(Regex("is"))
        keyword(Regex("in"))
        keyword(Regex("throw"))
        keyword(Regex("return"))
        keyword(Regex("break"))
        keyword(Regex("continue"))
        keyword(Regex("object"))
        keyword(Regex("if"))
        keyword(Regex("try"))
        keyword(Regex("else"))
        keyword(Regex("while"))
        keyword(Regex("do"))
        keyword(Regex("when"))
        keyword(Regex("interface"))
        keyword(Regex("typeof"))
        keyword(Regex("import"))
        // init counts only when an opening brace follows after optional whitespace, so a call such
        // as init() is not marked.
        keyword(Regex("init(?=\\s*\\{)"))
        keyword(Regex("public"))
        keyword(Regex("protected"))
        keyword(Regex("private"))
        keyword(Regex("internal"))
        keyword(Regex("abstract"))
        keyword(Regex("set"))
        keyword(Regex("get"))
    }

    val setterRule = asPattern { text, i ->
        if (!text.containsAt(i, "set")) return@asPattern null
        // Only whitespace may come between the keyword and '(', so setValue or set = x is
        // rejected. After that, j moves past the first ')' and then over whitespace up to '{'.
        var j = i + 3
        val keywordEnd = j
        while (j < text.length && text[j] != '(') {
            if (!text[j].isWhitespace()) return@asPattern null
            j++
        }

        // Skip the parameters
        while (j < text.length && text[j++] != ')');

        // Only whitespace may separate the parameters from the body
        while (j < text.length && text[j] != '{') {
            if (!text[j].isWhitespace()) return@asPattern null
            j++
        }

        if (findClosingBrace(j, text) != -1) return@asPattern null

        // When the input is accepted, for example "set (value) {" at i, the range is i until i +
        // 3, and the parameters and body are left unmarked.
        MatchRange(i, keywordEnd)
    }

    val getterRule = asPattern { text, i ->
        if (!text.containsAt(i, "get")) return@asPattern null
        var j = i + 3
        val keywordEnd = j
        while (j < text.length && text[j] != '(') {
            if (!text[j].isWhitespace()) return@asPattern null
            j++
        }

        // Skip the parameters
        while (j < text.length && text[j++] != ')');

        // Only whitespace may separate the parameters from the body
        while (j < text.length && text[j] != '{') {
            if (!text[j].isWhitespace()) return@asPattern null
            j++
        }

        if (findClosingBrace(j, text) != -1) return@asPattern null

        // Same scan as setterRule, with get as the keyword.
        MatchRange(i, keywordEnd)
    }
}
