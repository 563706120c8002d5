/*
 * Passes entries whose span is an instance of type, subclasses included.
 */
package com.daltalin.text

import unnamed.SpanEntry

class TypePredicate(private val type: Class<*>) : Function1<SpanEntry, Boolean> {
    override fun invoke(p1: SpanEntry): Boolean {
        return type.isInstance(p1.getSpan())
    }
}
