package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Waits for the future's result; a cancelled or failed task gives null.
 */
fun <T> Future<T>.awaitFuture(): T? = try {
    get()
} catch (e: CancellationException) {
    // InterruptedException is not caught, and get() waits with no timeout.
    null
} catch (e: ExecutionException) {
    null
}
