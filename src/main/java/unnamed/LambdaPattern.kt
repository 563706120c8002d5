package unnamed

/**
 * A [RegexRule] whose lambda tells the range of a match starting at the given offset, or null.
 * The range's last value is the exclusive end.
 */
class LambdaPattern(val lambda: (CharSequence, Int) -> MatchRange?) : RegexRule() {

    override fun find(input: CharSequence, startIndex: Int): TextMatch? {
        // Tries every offset from startIndex; the first offset the lambda accepts gives the match.
        for (i in startIndex until input.length) {
            val range = lambda(input, i) ?: continue
            return TextMatch(this, input, intArrayOf(range.first, range.last), this)
        }
        return null
    }

    override fun matchAt(startIndex: Int, input: CharSequence): Boolean =
        startIndex < input.length && lambda(input, startIndex) != null

    /**
     * Two separately created lambdas are normally unequal, even with the same body.
     */
    override fun equals(other: Any?) = other is LambdaPattern && other.lambda == lambda

    override fun hashCode() = lambda.hashCode()
}
