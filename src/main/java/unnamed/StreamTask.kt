/*
 * Runs process() in the background for each submitted stream pair. It cancels the previous task,
 * and the new task waits on that one before it processes.
 */
package unnamed

import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Future

abstract class StreamTask {
	var pendingTask: Future<Unit>? = null

	fun submitStreams(inputStream: InputStream, outputStream: OutputStream) {
		val previousTask = pendingTask
		previousTask?.let { it.cancel(true) }

		pendingTask = ThreadUtils.runInBackground {
			previousTask?.awaitFuture()
			process(inputStream, outputStream)
		}
	}

	abstract fun process(inputStream: InputStream, outputStream: OutputStream)
}
