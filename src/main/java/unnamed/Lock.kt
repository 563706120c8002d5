package unnamed

import com.daltalin.text.LockGetter
import com.daltalin.text.LockSetter
import kotlin.reflect.KMutableProperty0

/**
 * Runs [block] with [flag] set, failing when it is already set: a guard against re-entrant calls.
 */
inline fun <T> lock(flag: KMutableProperty0<Boolean>, block: () -> T): T {
    val locked = LockGetter(flag)
    val setLocked = LockSetter(flag)
    // Throws IllegalStateException when the flag is already set.
    check(!locked()) { "This function can't be called while a previous invocation is active" }
    setLocked(true)
    try {
        return block()
    } finally {
        // Cleared even when block throws, so a failure doesn't leave the flag set.
        setLocked(false)
    }
}
