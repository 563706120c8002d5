package unnamed

internal class FilteredIterator(val source: FilterSequence): Iterator<Any?> {
    private val iterator = source.sequence.iterator()

    /**
     * -1 means not yet looked ahead, 1 means nextValue holds a match, and 0 means the source is
     * exhausted.
     */
    private var state = -1
    private var nextValue: Any? = null

    private fun advance() {
        while (iterator.hasNext()) {
            val next = iterator.next()
            val matches = source.predicate(next)
            // An item is kept when its predicate result equals sendWhen, so one class serves both
            // keep and drop filtering.
            if (matches == source.sendWhen) {
                nextValue = next
                state = 1
                return
            }
        }
        state = 0
    }

    override fun hasNext(): Boolean {
        if (state == -1) {
            advance()
        }
        return state == 1
    }

    override fun next(): Any? {
        if (state == -1) {
            advance()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        // Resetting lets the next call advance again and releases the returned value.
        return nextValue.also {
            nextValue = null
            state = -1
        }
    }
}
