/*
 * Exposes a regex match's groups as a list indexed like the underlying match result, with index 0
 * as the whole match, so the size is the group count plus one and the list is never empty.
 */
package unnamed

internal class RegexGroupCollection(
    matcher: RegexMatchResult
) : AbstractGroupList<RegexGroup?>(), MatchNamedGroupCollection {

    override val size: Int
        get() = matcher.matchResult.groupCount() + 1

    private val matcher: RegexMatchResult = matcher

    override fun isEmpty(): Boolean = false

    override fun get(index: Int): RegexGroup? {
        val matchRange: IntRange = RegexRanges.groupRange(matcher.matchResult, index)
        // A negative range start yields null for that group.
        if (matchRange.start >= 0) {
            val group: String = matcher.matchResult.group(index)
            return RegexGroup(group, matchRange)
        } else {
            return null
        }
    }

    override fun contains(element: RegexGroup?): Boolean = super.contains(element)

    override fun iterator(): Iterator<RegexGroup?> = Sequences.map(
        IterableUtils.asSequence(EmptyLists.indices(this))
    ) { index: Int -> get(index) }.iterator()
}
