/*
 * Gathers static helpers for thread checks, main-thread posting, background work, clocks, toasts,
 * the clipboard and theme colours, plus top-level Kotlin functions that forward to them.
 * Main-thread work goes through one lazily created Handler on the main Looper, and background work
 * goes through one cached thread pool; every caller shares both. runOnUiThread runs inline when
 * already on the main thread, while runOnMainThread and the delayed variants post even from it.
 * runOnUiThreadBlocking posts a FutureTask and blocks the caller until the main thread has run it.
 * Many methods are aliases of one implementation, as with the thread checks, toasts and colour
 * lookups.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.locks.LockSupport

/**
 * Thread, clock, toast and theme helpers shared by the whole app.
 */
object ThreadUtils {

    /**
     * Created on first use; Looper.getMainLooper() is reachable from any thread, so any thread may
     * trigger the creation.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Idle threads are reused and new ones are created on demand with no upper bound on their
     * number; runInBackground is the only user here.
     */
    private val background = Executors.newCachedThreadPool()

    @JvmStatic
    fun mainThread(): Thread = Looper.getMainLooper().thread

    /**
     * Compares the calling thread's Looper with the main one; a worker thread that never prepared
     * a Looper gets null and so false.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Throws IllegalStateException off the main thread; assertMainThread, ensureMainThread and
     * checkThread all forward here.
     */
    @JvmStatic
    fun checkMainThread() {
        if (!isMainThread()) throw IllegalStateException("Not on the main thread")
    }

    @JvmStatic
    fun assertMainThread() = checkMainThread()

    @JvmStatic
    fun ensureMainThread() = checkMainThread()

    /**
     * On the main thread the action finishes before this returns; from any other thread it is
     * queued and this returns at once.
     */
    @JvmStatic
    fun runOnUiThread(action: () -> Unit) {
        if (isMainThread()) action() else mainHandler.post(action)
    }

    /** Posts [action] to the main thread; it runs after the current message, even on the main thread. */
    @JvmStatic
    fun runOnMainThread(action: () -> Unit) {
        mainHandler.post(action)
    }

    /**
     * Always posted, even from the main thread; Handler.postDelayed counts the delay on the uptime
     * clock.
     */
    @JvmStatic
    fun runOnUiThreadDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed(action, delayMillis)
    }

    @JvmStatic
    fun doAfter(delayMillis: Long, action: () -> Unit) = runOnUiThreadDelayed(delayMillis, action)

    /** Runs the action on the main thread and waits for its result. */
    @JvmStatic
    fun <T> runOnUiThreadBlocking(action: () -> T): T {
        // Running inline is required here: posting and then blocking in get() on the main thread
        // would wait for a task that only that same thread could run.
        if (isMainThread()) return action()
        // An exception thrown by the action reaches the caller from get(), wrapped in
        // ExecutionException.
        val task = FutureTask(Callable { action() })
        mainHandler.post(task)
        return task.get()
    }

    @JvmStatic
    fun callOnMainThread(action: () -> Any?): Any? = runOnUiThreadBlocking(action)

    /**
     * Starts a plain new thread on each call, outside the pool, and returns it so the caller can
     * join or interrupt it.
     */
    @JvmStatic
    fun runOnNewThread(action: () -> Unit): Thread = Thread(action).apply { start() }

    /**
     * The Future completes with Unit; an exception from the action is kept in it and only surfaces
     * through get().
     */
    @JvmStatic
    fun runInBackground(action: () -> Unit): Future<Unit> = background.submit(Callable { action() })

    /**
     * Blocks until another thread notifies [lock] or interrupts this thread (InterruptedException).
     */
    @JvmStatic
    fun waitOn(lock: Any) {
        // wait() requires holding the lock's monitor, hence the synchronized block; the notifier
        // must use the same object.
        synchronized(lock) { (lock as Object).wait() }
    }

    /** Gives the calling worker thread a Looper, so it may create Handlers. */
    @JvmStatic
    fun prepare() {
        // Looper.prepare throws if the thread already has a Looper, so the null check makes
        // repeated calls harmless.
        if (Looper.myLooper() == null) Looper.prepare()
    }

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Parks the current thread until it is interrupted or unparked. */
    @JvmStatic
    fun park(blocker: Any) {
        LockSupport.park(blocker)
        // Thread.interrupted() reads and clears the interrupt flag, turning an interrupt-caused
        // return from park into InterruptedException.
        if (Thread.interrupted()) throw InterruptedException()
    }

    @JvmStatic
    fun sleep(ms: Long) {
        // An interrupt ends the sleep early and is swallowed; Thread.sleep clears the flag when it
        // throws, so it stays cleared afterwards.
        try {
            Thread.sleep(ms)
        } catch (e: InterruptedException) {
        }
    }

    /** Sleeps until interrupted. */
    @JvmStatic
    fun sleep() = sleep(Long.MAX_VALUE)

    /**
     * A snapshot of the children in index order; later changes to the group do not alter the list.
     */
    @JvmStatic
    fun children(group: ViewGroup): List<View> = List(group.childCount) { group.getChildAt(it) }

    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()

    @JvmStatic
    fun nanoTime(): Long = System.nanoTime()

    @JvmStatic
    fun uptimeMillis(): Long = SystemClock.uptimeMillis()

    @JvmStatic
    fun toast(context: Context, message: String) {
        // Toasts need a Looper thread, so this goes through runOnUiThread and works from any
        // thread.
        runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showToast(context: Context, message: String) = toast(context, message)

    @JvmStatic
    fun showMessage(context: Context, message: String) = toast(context, message)

    @JvmStatic
    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /** Resolves a theme attribute of [context] to a colour. */
    @JvmStatic
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // With resolveRefs true, an attribute that points to a colour resource leaves that
        // resource's id in resourceId, which is then loaded against the theme. A literal colour
        // leaves resourceId at 0 and its ARGB value in data, which is returned as is.
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.resources.getColor(value.resourceId, context.theme) else value.data
    }

    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int = getColor(context, attr)

    @JvmStatic
    fun resolveThemeColor(context: Context, attr: Int): Int = getColor(context, attr)

    @JvmStatic
    fun checkThread() = checkMainThread()

    /** Odd bidi levels are right-to-left. */
    @JvmStatic
    fun isRtlLevel(level: Int): Boolean = level and 1 == 1

    @JvmStatic
    fun isLtrLevel(level: Int): Boolean = level and 1 == 0
}

/**
 * These top-level forwarders spare Kotlin callers the ThreadUtils prefix; runAsync hands back the
 * pool's Future.
 */
fun runOnUiThread(action: () -> Unit) = ThreadUtils.runOnUiThread(action)

fun showToast(context: Context, message: String) = ThreadUtils.toast(context, message)

fun showMessage(context: Context, message: String) = ThreadUtils.showMessage(context, message)

fun widgetMessage(context: Context, message: String) = ThreadUtils.showMessage(context, message)

fun runAsync(action: () -> Unit) = ThreadUtils.runInBackground(action)

fun Context.resolveAttrColor(attr: Int) = ThreadUtils.getColor(this, attr)
