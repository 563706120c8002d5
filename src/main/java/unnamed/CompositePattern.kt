package unnamed

/**
 * Matches whichever of its patterns matches first (the earlier one on a tie), like an
 * alternation whose group k is the k-th pattern. Two composites of equal patterns are equal.
 */
class CompositePattern(patterns: Collection<RegexRule> = emptyList()) : RegexRule() {
    /**
     * The patterns are copied into this list, so later changes to the given collection do not
     * affect it.
     */
    val patterns = ArrayList<RegexRule>(patterns)

    fun add(pattern: RegexRule) {
        patterns.add(pattern)
    }

    override fun find(input: CharSequence, startIndex: Int): Matcher? =
        pick(input) { _, p -> p.find(input, startIndex) }

    private inline fun pick(input: CharSequence, find: (Int, RegexRule) -> TextMatch?): Matcher? {
        var best: TextMatch? = null
        var bestIndex = -1
        patterns.forEachIndexed { k, p ->
            val m = find(k, p) ?: return@forEachIndexed
            // The strict < keeps the earlier pattern when two matches start at the same index.
            if (best == null || m.start() < best!!.start()) {
                best = m
                bestIndex = k
            }
        }
        val m = best ?: return null
        // There is one start/end pair per group, with -1 for unmatched groups, and pattern k
        // becomes group k + 1. For example, with 3 patterns and pattern 1 matching 5..8, groups is
        // [5,8,-1,-1,5,8,-1,-1].
        val groups = IntArray(2 * (patterns.size + 1)) { -1 }
        groups[0] = m.start()
        groups[1] = m.end()
        groups[2 * (bestIndex + 1)] = m.start()
        groups[2 * (bestIndex + 1) + 1] = m.end()
        return Matcher(this, input, groups, patterns[bestIndex])
    }

    /**
     * This is true when any pattern matches at startIndex.
     */
    override fun matchAt(startIndex: Int, input: CharSequence) = patterns.any { it.matchAt(startIndex, input) }

    override fun matcher(text: CharSequence) = Matcher(this, text)

    /**
     * Order counts: the same patterns in another order make a different composite. hashCode
     * follows the same list.
     */
    override fun equals(other: Any?) = other is CompositePattern && other.patterns == patterns

    override fun hashCode() = patterns.hashCode()

    override fun toString() = patterns.joinToString("|", "(", ")")

    /**
     * Keeps each pattern's next match while the search moves forward, so a pass over the text
     * searches each pattern once per match instead of once per step.
     */
    class Matcher : TextMatch {
        private val composite: CompositePattern
        private var cache: Array<TextMatch?>? = null
        private var cacheFrom = 0

        constructor(composite: CompositePattern, input: CharSequence) : super(composite, input) {
            this.composite = composite
        }

        constructor(composite: CompositePattern, input: CharSequence, groups: IntArray, matched: RegexRule) :
            super(composite, input, groups, matched) {
            this.composite = composite
        }

        fun matchedKey(): RegexRule? = matchedPattern

        override fun search(from: Int): TextMatch? {
            val input = input()
            var cached = cache
            // The cache is rebuilt on the first search and whenever the search moves backwards,
            // since cached matches only hold going forward.
            if (cached == null || from < cacheFrom) {
                cached = arrayOfNulls(composite.patterns.size)
                cache = cached
                for (k in cached.indices) cached[k] = composite.patterns[k].find(input, from)
            }
            // Recording from here makes a later search from an earlier index rebuild the cache.
            cacheFrom = from
            return composite.pick(input) { k, p ->
                var m = cached[k]
                // Only a match starting before from is searched again. A cached null stays null,
                // because a pattern with no match from here has none further on.
                if (m != null && m.start() < from) {
                    m = p.find(input, from)
                    cached[k] = m
                }
                m
            }
        }
    }
}
