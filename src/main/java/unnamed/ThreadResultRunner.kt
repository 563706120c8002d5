/*
 * Stores the block's result, then marks the run finished and interrupts the given thread, even if
 * the block throws.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ThreadResultRunner(
	private val result: Ref.ObjectRef<Any?>,

	private val block: () -> Any?,

	private val finished: Ref.BooleanRef,

	private val thread: Thread
) : Runnable {
	override fun run() {
		try {
			result.element = block()
		} finally {
			finished.element = true
			thread.interrupt()
		}
	}
}
