/*
 * Copies a collection into an array sized from collection.size, growing or trimming it when the
 * iterator yields more or fewer elements.
 */
package unnamed

@JvmField
val EMPTY: Array<Any?> = arrayOfNulls(0)

fun toTypedArray(collection: Collection<*>): Array<out Any?> {
	val size = collection.size
	if (size == 0) return EMPTY
	val iterator = collection.iterator()
	if (!iterator.hasNext()) return EMPTY
	var result = arrayOfNulls<Any?>(size)
	var index = 0
	while (true) {
		result[index++] = iterator.next()
		if (index >= result.size) {
			if (!iterator.hasNext()) return result
			// Grows by about half, e.g. index 4 gives 13 ushr 1 = 6; when overflow leaves it no
			// larger, the size is capped at Int.MAX_VALUE - 2.
			var newSize = (index * 3 + 1) ushr 1
			if (newSize <= index) {
				if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
				newSize = Int.MAX_VALUE - 2
			}
			result = result.copyOf(newSize)
		} else {
			if (!iterator.hasNext()) return result.copyOf(index)
		}
	}
}

@Suppress("UNCHECKED_CAST")
fun <T> toTypedArray(collection: Collection<T>, array: Array<T>?): Array<T> {
	if (array == null) throw NullPointerException()
	val size = collection.size
	if (size == 0) {
		if (array.isNotEmpty()) (array as Array<T?>)[0] = null
		return array
	} else {
		val iterator = collection.iterator()
		if (!iterator.hasNext()) {
			if (array.isNotEmpty()) (array as Array<T?>)[0] = null
			return array
		} else {
			var index = 0
			// The caller's array is filled in place when it holds size elements; otherwise a new
			// array of its component type is made.
			var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
			while (true) {
				(result as Array<T?>)[index++] = iterator.next()
				if (index >= result.size) {
					if (!iterator.hasNext()) return result
					var newSize = (index * 3 + 1) ushr 1
					if (newSize <= index) {
						if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
						newSize = Int.MAX_VALUE - 2
					}
					result = result.copyOf(newSize) as Array<T>
				} else {
					if (!iterator.hasNext()) {
						if (result === array) {
							(result as Array<T?>)[index] = null
							return result
						}
						return result.copyOf(index) as Array<T>
					}
				}
			}
		}
	}
}
