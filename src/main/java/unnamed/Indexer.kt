package unnamed

import java.io.File

/**
 * Runs the indexer over [files] into [index] on a thread of its own.
 */
object Indexer {
	fun start(files: Array<File>, index: File): Thread {
		// Returned already started; calling start() on it again throws
		// IllegalThreadStateException.
		return Thread(IndexerTask(files, index)).apply { start() }
	}
}
