/*
 * Wraps a mutable Boolean property as a function assigning its argument to it.
 */
package com.daltalin.text

import kotlin.jvm.internal.Lambda
import kotlin.reflect.KMutableProperty0

class LockSetter(@JvmField val lockProperty: KMutableProperty0<Boolean>) : Lambda<Unit>(1), (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        lockProperty.set(value)
    }
}
