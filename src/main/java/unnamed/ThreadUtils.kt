package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.locks.LockSupport

/**
 * Thread, toast and theme helpers shared by the app.
 */
object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    @JvmStatic
    fun runInBackground(block: () -> Unit): Future<Unit> = background.submit<Unit> { block() }

    @JvmStatic
    fun doAfter(ms: Long, block: () -> Unit) {
        mainHandler.postDelayed(block, ms)
    }

    /** Parks the current thread until it is interrupted or unparked. */
    @JvmStatic
    fun park(blocker: Any) {
        LockSupport.park(blocker)
        if (Thread.interrupted()) throw InterruptedException()
    }

    @JvmStatic
    fun sleep(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (e: InterruptedException) {
        }
    }

    /** Sleeps until interrupted. */
    @JvmStatic
    fun sleep() {
        try {
            Thread.sleep(Long.MAX_VALUE)
        } catch (e: InterruptedException) {
        }
    }

    @JvmStatic
    fun currentTimeMillis() = System.currentTimeMillis()

    @JvmStatic
    fun children(group: ViewGroup): List<View> = List(group.childCount) { group.getChildAt(it) }

    @JvmStatic
    fun showToast(context: Context, message: CharSequence) {
        runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun toast(context: Context, message: CharSequence) = showToast(context, message)

    /** The colour a theme attribute resolves to. */
    @JvmStatic
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    @JvmStatic
    fun resolveColor(context: Context, attr: Int) = getColor(context, attr)

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Throws unless called on the main thread. */
    @JvmStatic
    fun assertMainThread() {
        check(isMainThread()) { "This must be called on the main thread" }
    }

    @JvmStatic
    fun checkMainThread() = assertMainThread()

    @JvmStatic
    fun checkThread() = assertMainThread()

    @JvmStatic
    fun ensureMainThread() = assertMainThread()

    /** Posts [action] to the main thread; it runs after the current message. */
    @JvmStatic
    fun runOnMainThread(action: () -> Unit) {
        mainHandler.post(action)
    }

    /** Runs [action] on the main thread and waits for its result. */
    @JvmStatic
    fun callOnMainThread(action: () -> Any?): Any? {
        if (isMainThread()) return action()
        val task = java.util.concurrent.FutureTask(action)
        mainHandler.post(task)
        return task.get()
    }

    @JvmStatic
    fun nanoTime(): Long = System.nanoTime()

    /** Odd bidi levels are right-to-left. */
    @JvmStatic
    fun isRtlLevel(level: Int): Boolean = level and 1 == 1

    @JvmStatic
    fun isLtrLevel(level: Int): Boolean = level and 1 == 0
}

fun runOnUiThread(block: () -> Unit) = ThreadUtils.runOnUiThread(block)

fun showToast(context: Context, message: CharSequence) = ThreadUtils.showToast(context, message)

fun Context.resolveAttrColor(attr: Int) = ThreadUtils.getColor(this, attr)
