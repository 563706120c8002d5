/*
 * Wraps an iterator so that it yields only elements whose predicate result equals sendWhen, and
 * passing false yields the rejected ones instead. One matching element is buffered ahead, so
 * hasNext consumes no more of the source than it needs.
 */
package unnamed

internal class FilteredIterator<T>(private val iterator: Iterator<T>, private val predicate: (T) -> Boolean,
                                   private val sendWhen: Boolean = true): Iterator<T> {

    /**
     * -1 means nothing has been looked ahead yet, 1 means nextValue holds a match, and 0 means the
     * source is exhausted.
     */
    private var state = -1
    private var nextValue: T? = null

    private fun advance() {
        while (iterator.hasNext()) {
            val next = iterator.next()
            val matches = predicate(next)
            if (matches == sendWhen) {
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

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (state == -1) {
            advance()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        return (nextValue as T).also {
            nextValue = null
            state = -1
        }
    }
}
