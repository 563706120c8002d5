/*
 * Adapts a Kotlin Regex to the RegexRule contract by running its java.util.regex Pattern and
 * copying every group's bounds into a TextMatch.
 */
package unnamed

import java.util.regex.Pattern

/**
 * A [RegexRule] over a regular expression. Lookbehinds see the text before the search start.
 */
class RegexPattern(val regex: Regex) : RegexRule() {
    private val pattern: Pattern = regex.toPattern()

    override fun find(input: CharSequence, startIndex: Int): TextMatch? {
        if (startIndex > input.length) return null
        val m = pattern.matcher(input)
        if (!m.find(startIndex)) return null
        // Holds a start and end pair per group, group 0 first; a group that took no part keeps
        // Matcher's -1 offsets.
        val groups = IntArray(2 * (m.groupCount() + 1))
        for (g in 0..m.groupCount()) {
            groups[2 * g] = m.start(g)
            groups[2 * g + 1] = m.end(g)
        }
        return TextMatch(this, input, groups, this)
    }

    override fun matchAt(startIndex: Int, input: CharSequence): Boolean {
        if (startIndex > input.length) return false
        // Transparent bounds let lookbehinds and lookaheads see text outside the region, and
        // non-anchoring bounds stop ^ from matching at startIndex itself.
        return pattern.matcher(input).region(startIndex, input.length)
            .useTransparentBounds(true).useAnchoringBounds(false).lookingAt()
    }

    override fun equals(other: Any?) =
        other is RegexPattern && other.regex.pattern == regex.pattern && other.regex.options == regex.options

    override fun hashCode() = regex.pattern.hashCode()

    override fun toString() = regex.pattern
}
