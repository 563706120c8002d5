/*
 * Rejects a non-empty entry whose start or end equals the position of an empty run, unless the
 * entry spans 0 to length; run 4..4 rejects entry 4..9.
 */
package com.daltalin.text

import unnamed.SpanEntry
import unnamed.SpanInterval

class RunBoundaryPredicate(private val run: SpanInterval, private val length: Int) :
    Function1<SpanEntry, Boolean> {
    override fun invoke(p1: SpanEntry): Boolean {
        return run.getStart() != run.getEnd() || p1.getStart() >= p1.getEnd() ||
                run.getStart() != p1.getStart() && run.getEnd() != p1.getEnd() ||
                p1.getStart() == 0 && p1.getEnd() == length
    }
}
