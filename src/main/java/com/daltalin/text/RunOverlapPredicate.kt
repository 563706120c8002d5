/*
 * Passes entries that overlap run or share its start or end; run 5..8 rejects 8..10, which only
 * touches it, while empty run 5..5 passes 3..7.
 */
package com.daltalin.text

import unnamed.SpanEntry
import unnamed.SpanInterval

class RunOverlapPredicate(private val run: SpanInterval) : Function1<SpanEntry, Boolean> {
    override fun invoke(p1: SpanEntry): Boolean {
        val start = p1.getStart()
        val end = p1.getEnd()

        val runStart = run.getStart()
        val runEnd = run.getEnd()

        return (runStart <= start && runEnd > start) ||
                (start <= runStart && end > runStart) ||
                start == runStart || end == runEnd
    }
}
