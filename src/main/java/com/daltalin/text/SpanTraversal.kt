package com.daltalin.text

import unnamed.splitAtStops

/**
 * Splits [start]..[end] at the boundaries of the [T] spans and calls [block] for each run with the
 * spans that cover it, in order (reversed with [reverse]).
 */
inline fun <reified T> CharSequence.traverseSpanData(
    start: Int,
    end: Int,
    reverse: Boolean = false,
    block: (spanStart: Int, spanEnd: Int, spans: List<T>) -> kotlin.Unit
) {
    val entries = (this as? Spanned)?.getSpansInRange(start, end, T::class.java) ?: emptyList()
    val length = length
    for (run in splitAtStops(start, end, entries, emptyList(), reverse)) {
        val spans = entries.asSequence()
            .filter(RunOverlapPredicate(run))
            .filter(RunEmptyOrSpanPredicate(run))
            .filter(RunBoundaryPredicate(run, length))
            .filter(TypePredicate(T::class.java))
            .map { it.span as T }
            .toList()
        block(run.start, run.end, spans)
    }
}
