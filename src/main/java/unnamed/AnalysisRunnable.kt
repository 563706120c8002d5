package unnamed

import com.daltalin.ide.Analyser

/**
 * The analyser's worker: analyses, then waits until the text changes (an interrupt), until the
 * analyser is closed.
 */
class AnalysisRunnable(private val analyser: Analyser) : Runnable {
    override fun run() {
        while (!analyser.isClosed()) {
            try {
                analyser.analyse()
                ThreadUtils.park(this)
            } catch (e: InterruptedException) {
            } catch (e: Exception) {
                e.printStackTrace()
                ThreadUtils.sleep(500)
            }
        }
    }
}
