/*
 * Read-only property delegate backed by Kotlin's lazy, so the initializer runs once on first read,
 * and assigning throws UnsupportedOperationException; asLazyDelegate wraps a lambda in it.
 */
package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyDelegate<T>(initializer: () -> T) : ReadWriteProperty<Any?, T> {
    private val lazy: Lazy<T> = lazy(initializer)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = resolve()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        throw UnsupportedOperationException()
    }

    fun resolve(): T {
        return lazy.value
    }
}

fun <T> (() -> T).asLazyDelegate(): LazyDelegate<T> = LazyDelegate(this)
