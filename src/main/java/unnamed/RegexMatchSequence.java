/*
 * A lazy Kotlin Sequence of IntRange values over a CharSequence, defined by a start index, a limit
 * and a match function. The function receives the input and an index and returns a Pair of ints.
 * Iteration is delegated to DelimitedRangeIterator, which reads this object's state through the
 * static getters.
 */
package unnamed;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

public final class RegexMatchSequence implements Sequence<IntRange> {

    /**
     * Static accessors let the iterator class read the private state without instance getters.
     */
    public static final Function2 getNextMatch(RegexMatchSequence rmss) {
        return rmss.nextMatch;
    }

    public static final CharSequence getInput(RegexMatchSequence rmss) {
        return rmss.input;
    }

    public static final int getLimit(RegexMatchSequence rmss) {
        return rmss.limit;
    }

    public static final int getStartIndex(RegexMatchSequence rmss) {
        return rmss.startIndex;
    }

    public final CharSequence input;
    public final int limit;
    public final Function2<CharSequence, Integer, Pair<Integer, Integer>> nextMatch;
    public final int startIndex;

    public RegexMatchSequence(CharSequence input, int startIndex, int limit,
            Function2<? super CharSequence, ? super Integer, Pair<Integer, Integer>> getNextMatch) {
        Checks.checkNotNull(input, "input");
        Checks.checkNotNull(getNextMatch, "getNextMatch");
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        // This unchecked cast is sound in use, because a function that accepts supertypes of
        // CharSequence and Integer can be called with those exact types.
        this.nextMatch = (Function2<CharSequence, Integer, Pair<Integer, Integer>>) getNextMatch;
    }

    @Override
    public Iterator<IntRange> iterator() {
        // A new iterator is made on each call, so the sequence can be walked more than once from
        // its start index.
        return new DelimitedRangeIterator(this);
    }

}
