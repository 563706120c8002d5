package unnamed

import com.daltalin.ide.Analyser

/**
 * The worker of an analyser: analyses, then sleeps until interrupted (the text changed or the
 * analyser closed). An interrupt during an analysis starts it over.
 */
class AnalysisRunnable(private val analyser: Analyser) : Runnable {
	override fun run() {
		while (!analyser.isClosed()) {
			try {
				analyser.analyse()
			} catch (e: InterruptedException) {
				// An interrupt during an analysis skips the sleep, so the loop analyses the
				// changed text right away.
				continue
			} catch (e: Exception) {
				e.printStackTrace()
			}
			try {
				// The thread only wakes on an interrupt. The loop then stops if the analyser was
				// closed.
				Thread.sleep(Long.MAX_VALUE)
			} catch (e: InterruptedException) {
			}
		}
	}
}
