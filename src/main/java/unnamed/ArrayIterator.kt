/*
 * Iterates an array from front to back; reading past the end throws NoSuchElementException and
 * leaves the index where it was.
 */
package unnamed

import java.util.NoSuchElementException

class ArrayIterator<T : Any>(private val arr: Array<T>) : Iterator<T> {
	private var index = 0

	override fun hasNext(): Boolean{
		return index < arr.size
	}

	@Suppress("UNCHECKED_CAST")
	override fun next(): T{
		try {
			return arr[index++]
		} catch (ex: ArrayIndexOutOfBoundsException){
			index--
			throw NoSuchElementException(ex.message)
		}
	}
}
