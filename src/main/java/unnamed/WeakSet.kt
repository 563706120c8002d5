/*
 * A mutable set that holds its elements through weak references, so membership never keeps an
 * element alive. Lookups compare referents with ==, and contains, remove, size and isEmpty drop
 * references whose values have been collected as they go.
 */
package unnamed

import java.lang.ref.WeakReference

class WeakSet<E>() : MutableSet<E> {

    /**
     * WeakReference keeps identity equality, so the HashSet cannot detect equal elements. add
     * always returns true, and adding the same element twice stores two entries, both counted by
     * size.
     */
    private val refs = HashSet<WeakReference<E>>()

    override fun add(element: E): Boolean {
        return refs.add(WeakReference(element))
    }

    override fun addAll(elements: Collection<E>): Boolean {
        return refs.addAll(elements.map { WeakReference(it) })
    }

    override fun clear() {
        refs.clear()
    }

    override fun contains(element: E): Boolean {
        val iterator = refs.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            val value = ref.get()
            if (value == null) {
                // Drop references whose values were collected
                iterator.remove()
                continue
            }

            if (value == element) {
                return true
            }
        }
        return false
    }

    override fun containsAll(elements: Collection<E>): Boolean {
        for (el in elements) {
            if (!contains(el))
                return false
        }
        return true
    }

    override fun isEmpty(): Boolean {
        refs.removeAll { it.get() == null }
        return refs.isEmpty()
    }

    override fun iterator(): MutableIterator<E> {
        return WeakSetIterator()
    }

    override fun remove(element: E): Boolean {
        val iterator = refs.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            val value = ref.get()
            if (value == null) {
                // Drop references whose values were collected
                iterator.remove()
                continue
            }

            if (value == element) {
                iterator.remove()
                return true
            }
        }
        return false
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        val iterator = elements.iterator()
        var removed = false
        while (iterator.hasNext()) {
            if (remove(iterator.next())) {
                removed = true
            }
        }
        return removed
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        // A collected reference passes null to elements.contains, so it is dropped unless elements
        // holds null.
        return refs.removeAll { ref -> !elements.contains(ref.get()) }
    }

    override val size: Int get() = countLive()

    private fun countLive(): Int {
        refs.removeAll { it.get() == null }
        return refs.size
    }

    private inner class WeakSetIterator: MutableIterator<E> {
        /**
         * Copies the live values when the iterator is created and holds them strongly until the
         * iterator is discarded, so later changes to the set are not seen.
         */
        private val source = refs.filter { it.get() != null }.map { it.get()!! }.iterator()

        private var nextValue: E? = null

        override fun hasNext(): Boolean {
            return source.hasNext()
        }

        override fun next(): E {
            return source.next().also {
                nextValue = it
            }
        }

        /**
         * Removes the first live entry equal to the last value returned by next, so it must follow
         * a call to next.
         */
        override fun remove() {
            this@WeakSet.remove(nextValue!!)
        }
    }
}
