/*
 * Keeps weak references to each app context's terminal windows.
 */
package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.terminal.TerminalWindow
import java.lang.ref.WeakReference

/**
 * The terminal windows opened in each app context, held weakly.
 */
object Terminals {

    private val terminals = HashMap<AppContext, MutableList<WeakReference<TerminalWindow>>>()

    @JvmStatic
    fun register(context: AppContext, window: TerminalWindow) {
        val list = terminals.getOrPut(context) { ArrayList() }
        // Drops collected entries and any earlier entry for this window, so re-registering never
        // lists it twice.
        list.removeAll { it.get() == null || it.get() === window }
        list.add(WeakReference(window))
    }
}
