package unnamed

/**
 * Tells whether a region to skip (a comment, a quote …) starts at an offset, and finds it.
 */
class IgnoreRegionFinder(private val patterns: Collection<RegexRule>) {
    fun isIgnored(index: Int, text: CharSequence) = patterns.any { it.matchAt(index, text) }

    /**
     * The first pattern in collection order that matches at index gives the region; if none
     * matches, the result is null.
     */
    fun findRegion(text: CharSequence, index: Int): TextMatch? =
        patterns.firstOrNull { it.matchAt(index, text) }?.find(text, index)
}
