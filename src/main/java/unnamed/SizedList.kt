/*
 * A list base whose size forwards to count(). removeAt throws UnsupportedOperationException, so
 * removal by index fails.
 */
package unnamed

import java.util.AbstractList

abstract class SizedList<L> : AbstractList<L>() {

    override val size: Int
        get() = count()

    abstract fun count(): Int
    abstract fun elementAt(index: Int): L
    override fun removeAt(index: Int): L {
        throw UnsupportedOperationException("A SizedList is read-only")
    }
}
