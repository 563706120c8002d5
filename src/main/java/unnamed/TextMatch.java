package unnamed;

/**
 * A match of a {@link RegexRule} in a text, and a matcher that moves on to the next one, shaped
 * like java.util.regex.Matcher. Group 0 is the whole match; a {@link CompositePattern} numbers its
 * sub-patterns from 1. Offsets of a group that took no part are -1.
 */
public class TextMatch {
    private final RegexRule rule;
    private final CharSequence input;
    private int regionStart;
    private int regionEnd;
    private int next;
    private boolean searched;
    private int[] groups;
    private RegexRule matchedPattern;

    public TextMatch(RegexRule rule, CharSequence input) {
        this.rule = rule;
        this.input = input;
        this.regionEnd = input.length();
    }

    /**
     * A match already found: groups holds start and end of each group in turn.
     */
    public TextMatch(RegexRule rule, CharSequence input, int[] groups, RegexRule matchedPattern) {
        this(rule, input);
        this.groups = groups;
        this.matchedPattern = matchedPattern;
        this.searched = true;
        // Searching goes on after the given match; groups[0] and groups[1] are its start and end.
        this.next = nextAfter(groups[0], groups[1]);
    }

    private static int nextAfter(int start, int end) {
        // An empty match moves the next search one character on, so find() cannot return the same
        // empty match forever. An empty match at 4 gives 5, and [2, 6) gives 6.
        return end == start ? end + 1 : end;
    }

    /**
     * Finds the first match starting at or after from, or null; the search itself.
     */
    protected TextMatch search(int from) {
        return rule.find(input, from);
    }

    private boolean take(TextMatch m) {
        // A match running past the region end counts as no match. next is then set beyond
        // regionEnd, so later find() calls return false.
        if (m == null || m.end() > regionEnd) {
            groups = null;
            matchedPattern = null;
            next = regionEnd + 1;
            return false;
        }
        groups = m.groups;
        matchedPattern = m.matchedPattern;
        next = nextAfter(m.start(), m.end());
        return true;
    }

    public boolean find() {
        if (!searched) {
            searched = true;
            // The first search starts at the region start.
            next = regionStart;
        }
        // This also stops the search after an empty match at regionEnd.
        if (next > regionEnd) {
            groups = null;
            return false;
        }
        return take(search(next));
    }

    /**
     * Resets the region and finds the first match from the given offset.
     */
    public boolean find(int from) {
        // The region is reset to the whole input first, so from is not bounded by an earlier
        // region.
        reset();
        searched = true;
        return take(search(from));
    }

    public boolean contains(int from) {
        return find(from);
    }

    /**
     * Whether a match starts exactly at the offset; it becomes the current match when it does.
     */
    public boolean matchesAt(int index) {
        // The quick matchAt check runs before the full search. A match found later than index does
        // not count.
        if (index < 0 || index > input.length() || !rule.matchAt(index, input)) return false;
        TextMatch m = rule.find(input, index);
        if (m == null || m.start() != index) return false;
        searched = true;
        return take(m);
    }

    public TextMatch region(int start, int end) {
        // Setting a region drops the current match; the next find() starts at the region start.
        reset();
        regionStart = start;
        regionEnd = end;
        return this;
    }

    public TextMatch reset() {
        regionStart = 0;
        regionEnd = input.length();
        searched = false;
        groups = null;
        matchedPattern = null;
        return this;
    }

    /**
     * Whether there is a current match; a matcher not searched yet searches first.
     */
    public boolean hasMatch() {
        // A matcher that has not searched yet runs its first find here.
        if (!searched) find();
        return groups != null;
    }

    private int[] current() {
        // Reading groups without a current match throws.
        if (groups == null) throw new IllegalStateException("No match available");
        return groups;
    }

    public int start() {
        return start(0);
    }

    public int start(int group) {
        // Group g occupies slots 2g and 2g + 1.
        return current()[2 * group];
    }

    public int end() {
        return end(0);
    }

    public int end(int group) {
        return current()[2 * group + 1];
    }

    public String group() {
        return group(0);
    }

    public String group(int group) {
        int[] g = current();
        // group returns null for an index out of range or a group that took no part, where start
        // and end would throw.
        if (2 * group + 1 >= g.length || g[2 * group] == -1) return null;
        return input.subSequence(g[2 * group], g[2 * group + 1]).toString();
    }

    public int groupCount() {
        // A six-entry array holds groups 0 to 2, so the count is 2.
        return current().length / 2 - 1;
    }

    public CharSequence input() {
        return input;
    }

    public RegexRule getPattern() {
        return rule;
    }

    /**
     * The sub-pattern of a composite that made the current match.
     */
    public RegexRule getMatchedPattern() {
        return matchedPattern;
    }

    @Override
    public String toString() {
        return groups == null ? "TextMatch(none)" : "TextMatch(" + start() + ".." + end() + ")";
    }
}
