package unnamed

/**
 * Searches a text for any of the keys; the match tells which key was found.
 */
class KeywordSearch(private val keys: List<RegexRule>) {
    /**
     * A new CompositePattern over the keys is built on every call.
     */
    fun search(text: CharSequence): CompositePattern.Matcher = CompositePattern(keys).matcher(text)
}
