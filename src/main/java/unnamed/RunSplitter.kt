@file:JvmName("RunSplitter")

package unnamed

import com.daltalin.text.SpanAnchor
import com.daltalin.text.Spannable
import com.daltalin.text.Spanned
import com.daltalin.text.span.NoCopySpan
import com.daltalin.text.span.Span
import java.util.LinkedList
import unnamed.LineOffsetsKt.findLineEnd
import unnamed.LineOffsetsKt.findLineStart
import unnamed.LineOffsetsKt.findSectionEnd
import unnamed.LineOffsetsKt.findSectionStart

/**
 * Utilities for copying, splitting, and normalizing styled text runs.
 */

/**
 * Copies all spans that overlap the [range] into [dest], rebasing them
 * relative to [offset].
 */
public fun copySpansInRange(source: Spanned, range: IntRange, dest: Spannable, offset: Int) {
    return copySpansBetween(source, range.start, range.last + 1, dest, offset)
}

/**
 * Get the span of type [type] directly enclosing the given [child].
 */
public fun <T: Any> findParentSpan(text: Spanned, child: T, type: Class<T>): T? {
    val entry = findPrecedingInterval(text, child, type)
    return entry?.span as T?
}

/**
 * Finds the interval of type [type] that encloses the given [child], or
 * `null` if there is none.
 */
public fun <T: Any> findPrecedingInterval(
    text: Spanned,
    child: T,
    type: Class<T>
): SpanEntry? {
    // Both the lookup and the parent search need the child's own range, so a detached child is
    // rejected.
    val childEntry = text.getSpanFor(child) ?: throw IllegalArgumentException(
        "The child is not attached to the text"
    )
    val siblings = text
        .getSpansInRange(
            childEntry.start,
            childEntry.end,
            type
        ).sortedWith(
            SpanComparator(text)
        )

    // If the child is missing from the list this is -1, the loop below does not run, and null is
    // returned.
    val id = siblings.indexOfFirst {
        it.span === childEntry.span
    }
    for (i in (id - 1) downTo 0) {
        // Work backwards from the child to its previous sibling
        val olderSib = siblings[i]
        if (olderSib.start == 0 && olderSib.end == text.length) {
            // The sibling wraps around the whole text, so it is the parent
            return olderSib
        } else if (olderSib.isTransient && childEntry.isHidden &&
            olderSib.end == childEntry.start
        ) {
            // The sibling only touches the start of the child
            continue
        } else if (olderSib.isHidden && childEntry.isTransient &&
            olderSib.end == childEntry.start
        ) {
            // The sibling only touches the start of the child
            continue
        } else {
            return olderSib
        }
    }

    return null
}

/**
 * Copies all spans, except [NoCopySpan]s, that overlap the interval between
 * [start] and [end] into [dest], rebasing them relative to [destStart].
 */
public fun copySpansBetween(
    source: Spanned,
    start: Int,
    end: Int,
    dest: Spannable,
    destStart: Int
) {
   val spans = source
       .getSpans(start, end, Span::class.java)
       .filter { it !is NoCopySpan }

   spans.forEach { 
       // Spans already in dest are left where they are, so copying twice does not move them.
       if (!dest.hasSpan(it)) {
           // Spans that begin before start are clamped to begin at destStart.
           var sStart = source.getSpanStart(it) - start
           if (sStart < 0) sStart = 0
           var sEnd = source.getSpanEnd(it) - start
           if (sEnd > end - start) sEnd = end - start
           // Example: start 5, a span 3..8, destStart 2 and a dest of length 20 give 2..5.
           val i = Math.min(sStart + destStart, dest.length)
           val j = Math.min(sEnd + destStart, dest.length)
           val f = source.getSpanFlags(it)
           dest.setSpan(it, i, j, f)
        }
    }
}

/**
 * Finds the smallest span boundary in [data] that is greater than [pos] and
 * smaller than [bound], or [bound] if there is none.
 */
public fun minEndWithin(data: List<SpanEntry>, pos: Int, bound: Int): Int {
    var result = bound
    data.forEach {
        val start = it.start
        val end = it.end
        // pos + 1 <= start means the boundary lies strictly after pos. Example: pos 3, spans 2..5
        // and 4..8, bound 10 give 4.
        if (pos + 1 <= start && result > start) {
            result = start
        }
        if (pos + 1 <= end && result > end) {
            result = end
        }
    }
    return result
}

/**
 * Finds the largest span boundary in [data] that is smaller than [pos] and
 * greater than [bound], or [bound] if there is none.
 */
public fun maxEndWithin(data: List<SpanEntry>, pos: Int, bound: Int): Int {
    var result = bound
    data.forEach {
        val start = it.start
        val end = it.end
        // Example: pos 7, bound 0, spans 2..5 and 4..8 give 5.
        if (result + 1 <= start && pos > start) {
            result = start
        }
        if (result + 1 <= end && pos > end) {
            result = end
        }
    }
    return result
}

/**
 * Converts this sequence to a [Spanned] object.
 */
public fun CharSequence.toSpanned(): Spanned {
    return when {
        this is Spanned && this !is Spannable -> this
        else -> SpannedText(this)
    }
}

/**
 * Returns a new string containing a substring of this.
 */
public fun CharSequence.substring(start: Int, end: Int): String {
    return if (this is Spanned) {
        this.substring(start, end)
    } else {
        this.subSequence(start, end).toString()
    }
}

/**
 * Compares two [text] objects.
 */
public fun hasSameContent(text: Spanned, text2: Spanned): Boolean {
    if (text.toString() != text2.toString()) {
        return false
    }

    val spans1 = text
        .getSpansInRange(0, text.length, Any::class.java)
        .asSequence()
        .filter {
            it.span !is NoCopySpan
        }.toList()

    // The strings are equal at this point, so text.length also bounds text2.
    val spans2 = text2
        .getSpansInRange(0, text.length, Any::class.java)
        .asSequence()
        .filter {
            it.span !is NoCopySpan
        }.toList()

    // The ordering of the spans is not important
    return spans1.toSet() == spans2.toSet()
}

/**
 * Splits the range from [start] to [end] at the boundaries of the spans in
 * [data] and at the positions in [stops]. A zero-length range yields a single
 * zero-length interval.
 */
public fun splitAtStops(
    start: Int,
    end: Int,
    data: List<SpanEntry>,
    stops: List<Int>,
    reverse: Boolean
): List<SpanInterval> {
    // Special case: empty interval. Just return a singleton list with one
    // interval that also is empty.
    if (start == end) return listOf(SpanInterval(start, end))

    // Turn stops into a stack. The walk goes forward either way, so the stops are taken first
    // to last; reverse only turns the collected intervals round at the end.
    val stopStack: LinkedList<Int> = LinkedList<Int>().also {
        stops.toCollection(it)
    }

    // The final result
    val collected = ArrayList<SpanInterval>()

    // The point to start extracting subintervals.
    var cursor = start

    // Example: range 0..10, one span 3..6 and stops [5] give 0..3, 3..5, 5..6 and 6..10.
    while (start <= cursor && end >= cursor) {
        val nextStop = nextStopBoundary(
            cursor,
            end,
            data,
            stopStack,
            false
        )

        // First, extract all relevant spans in the range from cursor to
        // nextStop
        val relevant = data
            .filter { span ->
                val ss = span.start
                val se = span.end
                // Start within the interval
                if (cursor <= ss && nextStop > ss) {
                    true
                } else if (ss <= cursor && se > cursor) {
                    // Contain the cursor
                    true
                } else if (ss == cursor || se == nextStop) {
                    // Start or end at a boundary
                    true
                } else {
                    false
                }
            }

        // Then extract those that are empty and start (and end) at cursor
        val start0 = relevant
            .filter { entry ->
                entry.start == cursor && entry.end == cursor
            }

        // If there are empty spans at cursor, collect an empty interval
        if (start0.any()) {
            // The empty interval is recorded before the non-empty one starting at cursor, so
            // zero-length spans keep their own slot.
            collected += SpanInterval(cursor, cursor)
        }
        // Once cursor reaches end, nextStopBoundary returns end. The loop then stops after any
        // empty interval at end has been recorded.
        if (cursor == nextStop) {
            break
        }

        collected += SpanInterval(cursor, nextStop)
        // A stop below cursor makes nextStop smaller than cursor. Stepping by one still guarantees
        // progress.
        if (cursor < nextStop) {
            // Advance to nextStop.
            cursor = nextStop
        } else {
            // Advance by one character in this case.
            cursor += 1
        }
    }

    if (reverse) {
        // Reverse the collected intervals.
        collected.reverse()
    }

    return collected
}

/**
 * Computes the next stop boundary, taking the given stops into account.
 * @param reverse Whether to find the greatest offset below [end] instead of
 *                the smallest offset above [start].
 */
public fun nextStopBoundary(
    start: Int,
    end: Int,
    data: List<SpanEntry>,
    stops: LinkedList<Int>,
    reverse: Boolean
): Int {
    // Special case for the empty range. In this case, we can skip to the end,
    // but we should still remove an empty stop.
    if (start == end) {
        // Remove a stop at this point, if applicable.
        val stop = stops.firstOrNull()
        // A stop sitting at an empty position is consumed here so that a later call does not reuse
        // it.
        if (stop == start) {
            stops.pop()
        }
        return end
    }

    var result = if (!reverse) {
        minEndWithin(data, start, end)
    } else {
        maxEndWithin(data, end, start)
    }

    val stop = stops.firstOrNull()
    if (stop != null) {
        result = if (!reverse) {
            Math.min(stop, result)
        } else {
            Math.max(stop, result)
        }
    }

    // The stop is popped only when it became the result. A later stop stays for the next call.
    if (stop == result) {
        stops.pop()
    }
    return result
}

/**
 * Computes the intervals of all direct children of an object in increasing
 * order. When [self] is `null`, returns the top-level intervals.
 *
 * Returns a list of intervals of type [type].
 */
public fun <T: Any> getChildIntervals(
    text: Spanned,
    self: T?,
    type: Class<T>
): List<SpanEntry> {
    // Determine the parent range
    val start = self?.let(text::getSpanStart) ?: 0
    val end = self?.let(text::getSpanEnd) ?: text.length

    // A span that is not attached reports -1 as its start.
    if (start == -1) {
        // In this case, `self` is not attached to the text
        throw IllegalArgumentException("The parent is not attached to the text")
    }

    // Collect the spans in the parent range in sorted order.
    val spans = text
        .getSpansInRange(start, end, type)
        .asSequence()
        .sortedWith(
            SpanComparator(text)
        )
        .toCollection(LinkedList())

    // Remove `self` and every span sorted before it
    val target = if (self != null) spans.indexOfFirst {
        it.span === self
    } else -1

    // With a null self, target is -1 and no span is removed.
    if (target >= 0) {
        for (i in 0..target) spans.removeFirst()
    }

    // For a non-empty parent that does not cover the whole text, drop hidden
    // spans that start at either end of the parent. For an empty parent, drop
    // the non-empty spans.
    if (start != end && (start != 0 || end != text.length)) {
        val iterator = spans.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.isHidden &&
                (next.start == start || next.start == end)
            ) {
                iterator.remove()
            }
        }
    } else if (start == end && (start != 0 || end != text.length)) {
        // An empty parent can only contain empty children.
        spans.removeAll {
            (it.start != it.end)
        }
    }

    val output = ArrayList<SpanEntry>()

    // `sibling` is the end of the range covered so far. A span starting
    // before it lies inside an earlier child.
    var sibling: Int = spans.firstOrNull()?.start ?: start
    var lastChild: SpanEntry? = null

    for (entry in spans) {
        // Example: children 0..5 and 2..3 with sibling at 5 means 2..3 is skipped as a grandchild.
        if (entry.start < sibling) {
            // Skip the covered span and extend the covered range.
            sibling = Math.max(sibling, entry.end)
            continue
        }

        // Skip a span whose range is identical to that of the last child,
        // and a hidden span following a full-range child.
        if (entry.start == lastChild?.start &&
            entry.end == lastChild?.end ||
            (entry.isHidden &&
            lastChild?.let {
                it.start == 0 && it.end == text.length
            } ?: false)
        ) continue

        output += entry
        sibling = entry.end
        lastChild = entry
    }

    return output
}

/**
 * Checks whether the span type in the given flags is inclusive at its start.
 */
public fun isInclusiveSpanType(flags: Int): Boolean {
    // The low four bits hold the span type. Type 0 and types 8 to 15 throw.
    val type = flags and 0xf

    return when (type) {
        1,
        2,
        5,
        6,
        7 -> true
        3,
        4 -> false
        else -> throw IllegalArgumentException("Invalid span type $type")
    }
}

/**
 * Checks whether the span type in the given [flags] is inclusive at its end;
 * for anchored types this holds only when [position] equals [target].
 */
public fun isSpanCoveringOffset(
    position: Int,
    flags: Int,
    target: Int
): Boolean {
    val type = flags and 0xf

    return when (type) {
        1,
        3 -> false
        2,
        4,
        7 ->
            true
        // Anchored types count as covering only when the span ends exactly at target.
        5 ->
            position == target
        6 ->
            position == target
        else ->
            throw IllegalArgumentException("Invalid span type $type")
    }
}

/**
 * Merges the flags of two spans, combining their span types.
 */
public fun mergeSpanFlags(
    flagsA: Int,
    flagsB: Int
): Int {
    fun isOpenStart(kind: Int) = when (kind) {
            1,
            2 -> true
            3,
            4 -> false
            else -> throw IllegalArgumentException(
                "Unknown span type $kind"
            )
        }

    fun isOpenEnd(kind: Int): Boolean = when (kind) {
            1 -> false
            2,
            4 -> true
            3 -> false
            else -> throw IllegalArgumentException(
                "Unknown span type $kind"
            )
        }

    // Anchored types win over plain ones, in the order 7, then 6, then 5. The helpers above are
    // therefore only reached with types 1 to 4.
    fun mergeKinds(kind1: Int, kind2: Int): Int = when {
            kind1 == 7 || kind2 == 7 ->
                7
            kind1 == 6 || kind2 == 6 ->
                6
            kind1 == 5 || kind2 == 5 ->
                5
            else -> {
                // A merged end is inclusive if either input is inclusive there. Example: types 1
                // and 4 merge to 2.
                val isStartInclusive = isOpenStart(kind1) || isOpenStart(kind2)
                val isEndInclusive = isOpenEnd(kind1) || isOpenEnd(kind2)
                when {
                    isStartInclusive && isEndInclusive ->
                        2
                    isStartInclusive && !isEndInclusive ->
                        1
                    !isStartInclusive && isEndInclusive ->
                        4
                    !isStartInclusive && !isEndInclusive ->
                        3
                    else ->
                        throw IllegalStateException()
                }
            }
        }

    val kindA = flagsA and 0xf
    val kindB = flagsB and 0xf
    val merged = mergeKinds(kindA, kindB)

    // The bits above the type are ORed from both inputs, so a flag set on either span is kept.
    return (flagsA and 0xf.inv()) or merged or
        (flagsB and 0xf.inv())
}

/**
 * Adjusts the range from [start] to [end] of a span with the given [flags] to
 * an edit of [text] that replaced [oldLength] characters at [begin] with
 * [newLength] characters. Returns the new range of the span.
 *
 * When this procedure returns `null`, this means that the span should be
 * detached instead.
 */
public fun adjustRangeForEdit(
    start: Int,
    end: Int,
    flags: Int,
    text: Spanned,
    begin: Int,
    oldLength: Int,
    newLength: Int
): IntRange? {
    // This is the text length before the edit, because text already holds the new content.
    // Example: length 10 after replacing 3 characters with 1 gives 12.
    val backendLength = text.length + (oldLength - newLength)
    val inclusive = isInclusiveSpanType(flags)
    val backTransient = isSpanCoveringOffset(
        end,
        flags,
        backendLength
    )

    // Only types 5 and 6 are anchored. All other types keep the range that the edit arithmetic
    // produces.
    val boundary = when (flags and 0xf) {
        5 -> SpanAnchor.PARAGRAPH
        6 -> SpanAnchor.SECTION
        else -> null
    }

    return adjustRangeWithAnchor(
        start,
        inclusive,
        end,
        backTransient,
        boundary,
        text,
        begin,
        oldLength,
        newLength
    )
}

/**
 * Adjusts the range from [start] to [end] of a span to an edit of [text] that
 * replaced [oldLength] characters at [begin] with [newLength] characters, then
 * extends it to the boundaries given by [anchor]. Returns `null` when the span
 * should be detached.
 */
public fun adjustRangeWithAnchor(
    start: Int,
    startTransient: Boolean,
    end: Int,
    backTransient: Boolean,
    anchor: SpanAnchor?,
    text: Spanned,
    begin: Int,
    oldLength: Int,
    newLength: Int
): IntRange? {
    val oldEnd = begin + oldLength
    val newEnd = begin + newLength
    val lengthDiff = newLength - oldLength

    // An edit that starts exactly at the span end still falls through, because a span ending at
    // begin may need to grow into the inserted text.
    if (end < begin) {
        // The span ends before the edit, so it does not change.
        return start until end
    }

    var spanStart = start
    var spanEnd = end

    if (start <= oldEnd) {
        if (begin <= start && start <= oldEnd && begin <= end && end <= oldEnd) {
            // The span lies within the edited range.
            if (!startTransient && !backTransient) {
                // A span that lies wholly inside the replaced text and is inclusive at neither end
                // has nothing left to cover, so it is detached.
                return null
            }
            // Example: begin 2, oldLength 3, newLength 1 gives oldEnd 5, newEnd 3 and lengthDiff
            // -2. A span 3..4 becomes 2..3 if it is inclusive at both ends, and 3..3 if only its
            // end is inclusive.
            spanStart = if (startTransient) begin else newEnd
            spanEnd = if (backTransient) newEnd else begin
        } else if (start < begin && end > oldEnd) {
            // The span contains the edited range.
            spanEnd += lengthDiff
        } else if (begin <= start && start <= oldEnd) {
            // The span starts within the edited range.
            spanStart = if (startTransient) begin else newEnd
            spanEnd += lengthDiff
        } else if (begin <= end && end <= oldEnd) {
            // The span ends within the edited range.
            spanEnd = if (backTransient) newEnd else begin
        }
    } else {
        // The edit lies before the span. Shift the span accordingly.
        spanStart += lengthDiff
        // Example with the same edit: a span 6..9 moves to 4..7.
        spanEnd += lengthDiff
    }

    if (anchor != null) {
        when (anchor) {
            SpanAnchor.SECTION -> {
                // Extend the segment to hit section boundaries.
                spanStart = findSectionStart(text, spanStart)
                // The end is exclusive, so the lookup starts at the last covered offset.
                // coerceAtLeast keeps that offset from falling before spanStart when the span is
                // collapsed.
                spanEnd = findSectionEnd(text, (spanEnd - 1).coerceAtLeast(spanStart))
            }
            SpanAnchor.PARAGRAPH -> {
                // Extend the segment to hit line boundaries.
                spanStart = findLineStart(text, spanStart)
                spanEnd = findLineEnd(text, (spanEnd - 1).coerceAtLeast(spanStart))
            }
            else -> Unit
        }
    }

    // Collapsed spans survive only if one end is inclusive, since only those can grow again when
    // text is typed at that spot.
    if (!(startTransient || backTransient) && spanStart == spanEnd) {
        // Ignore this non-resizable, collapsed span.
        return null
    }

    // The result uses an exclusive end, like the start and end passed in.
    return spanStart until spanEnd
}
