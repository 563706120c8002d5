/*
 * Passes every entry when run is empty or inverted; otherwise it drops zero-length entries.
 */
package com.daltalin.text

import unnamed.SpanEntry
import unnamed.SpanInterval

class RunEmptyOrSpanPredicate(private val run: SpanInterval) : Function1<SpanEntry, Boolean> {
    override fun invoke(p1: SpanEntry): Boolean {
        return run.getStart() >= run.getEnd() || p1.getStart() != p1.getEnd()
    }
}
