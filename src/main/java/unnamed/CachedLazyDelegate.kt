/*
 * Property delegate that returns a value assigned through setValue while that value is non-null,
 * and otherwise returns an initializer result computed once on first read.
 */
package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedLazyDelegate<T>(initializer: () -> T) : ReadWriteProperty<Any?, T> {

    private var cachedValue: T? = null

    private val lazyValue: T by initializer.asLazyDelegate()

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return cachedValue ?: resolve()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        cachedValue = value
    }

    fun resolve(): T {
        return lazyValue
    }
}
