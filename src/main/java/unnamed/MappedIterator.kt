/*
 * Lazily iterates a MappedCollection: each next takes the underlying collection's following
 * element and returns the collection's transform of it.
 */
package unnamed

internal class MappedIterator(private val source: MappedCollection<Any?, Any?>) : Iterator<Any?> {
    private val iterator: Iterator<Any?>

    init {
        this.iterator = source.collection.iterator()
    }

    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }

    override operator fun next(): Any? {
        return source.transform(iterator.next())
    }
}
