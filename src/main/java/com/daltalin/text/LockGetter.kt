/*
 * Exposes a mutable Boolean property's current value as a no-argument function.
 */
package com.daltalin.text

import kotlin.jvm.internal.Lambda
import kotlin.reflect.KMutableProperty0

class LockGetter(@JvmField val lockProperty: KMutableProperty0<Boolean>) : Lambda<Boolean>(0), () -> Boolean {

    override fun invoke(): Boolean {
        return lockProperty.get()
    }
}
