/*
 * Splits the input text into the ranges between successive matches of input, the way a split does,
 * yielding one IntRange per piece. hasNext and next both call advance lazily when state is -1, the
 * initial state. next resets state to -1, so each call to advance produces exactly one range.
 */
package unnamed

import kotlin.ranges.IntRange

internal class DelimitedRangeIterator(private val input: RegexMatchSequence) : Iterator<IntRange> {
    private var currentRange: IntRange? = null
    private var matchCount = 0
    private var state = -1 // -1 = Initial, 0 = Done, 1 = Ready
    private var matchStart: Int = clamp(input.startIndex, 0, input.input.length)
    private var nextSearch = matchStart

    private fun advance() {
        if (nextSearch < 0) { // Done
            state = 0
            currentRange = null
        } else {
            // With a positive limit, the limit caps the number of pieces. For limit 2, the second
            // advance raises matchCount to 2 and stops searching, so that piece takes the rest of
            // the text.
            val match = if (input.limit > 0 && ++matchCount >= input.limit) null else if (nextSearch <= input.input.length) input.nextMatch(input.input, nextSearch) else null
            if (match == null) {
                // This is the final piece, running from matchStart to the end of the text. Setting
                // nextSearch to -1 makes the following advance report done.
                currentRange = (matchStart..StringSearch.lastIndex(input.input))
                nextSearch = -1
                state = 1
            } else {
                val (index, length) = match
                // For "abc,de" with a match at index 3 of length 1, this piece is 0 until 3
                // ("abc") and the next piece starts at 4.
                currentRange = matchStart until index
                matchStart = index + length
                // If it was a zero-length match, move one character ahead
                nextSearch = if (length == 0) matchStart + 1 else matchStart
                state = 1
            }
        }
    }

    override fun hasNext(): Boolean {
        if (state == -1) advance()
        return state == 1
    }

    override fun next(): IntRange {
        if (state == -1) advance()
        if (state == 0) throw NoSuchElementException()
        val result = currentRange!!
        currentRange = null
        state = -1
        return result
    }
}
