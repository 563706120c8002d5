/*
 * Exposes a sequence as an Iterable by delegating iterator() to it.
 */
package unnamed

class SequenceIterable<out T>(private val sequence: Sequence<T>) : Iterable<T> {
	override fun iterator() = sequence.iterator()
}
