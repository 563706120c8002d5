package unnamed

/**
 * The parts of XML/HTML tags the markup editors colour.
 */
class XmlSyntax {
    val elementPattern = Regex("(?<=</?)[a-zA-Z][\\w:.-]*")
    val attributePattern = Regex("(?<=\\s)[a-zA-Z_:][\\w:.-]*(?=\\s*=)")
    val valuePattern = Regex("(?<==)\\s*(\"[^\"]*\"|'[^']*')")
    /**
     * Runs to "-->" or the end of input, across lines, so an unclosed comment colours the rest.
     */
    val commentPattern = Regex("<!--.*?(-->|\\z)", RegexOption.DOT_MATCHES_ALL)

    companion object {
        @JvmField
        val tags = XmlSyntax()
    }
}

/**
 * The parts of CSS rules, and the style element that holds CSS in a page.
 */
object CssSyntax {
    val selectorPattern = Regex("(?m)^\\s*[^{}@;\\s][^{};]*?(?=\\s*\\{)")
    val propertyPattern = Regex("(?<=[{;\\s])[a-zA-Z-]+(?=\\s*:)")
    /**
     * "color: red;" gives " red"; the ending ;, } or newline is not included.
     */
    val valuePattern = Regex("(?<=:)[^;{}\\n]+(?=;|\\}|\\n)")
    val endPattern = EndpointPair("<style[^>]*>".asPattern(), "</style>".asPattern())
}

object CssPatterns {
    fun selector() = CssSyntax.selectorPattern
    fun property() = CssSyntax.propertyPattern
    fun value() = CssSyntax.valuePattern
}
