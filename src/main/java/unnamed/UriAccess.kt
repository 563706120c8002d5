package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Helpers for uris (file and content schemes), sizes, drawables and futures.
 */
object UriAccess {

    /** The name a uri shows: the file name, or a content provider's display name. */
    @JvmStatic
    fun getDisplayName(context: Context, uri: Uri): String {
        if (uri.scheme == "content") {
            try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    // A missing row or a null name falls through to the path below.
                    if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
                }
            } catch (e: Exception) {
                // falls back to the path
            }
        }
        // A uri with no path segment gives its whole string.
        return uri.lastPathSegment ?: uri.toString()
    }

    /** The extension of the uri's name without the dot, or "" when it has none. */
    @JvmStatic
    fun getExtension(context: Context, uri: Uri): String {
        val name = getDisplayName(context, uri)
        val dot = name.lastIndexOf('.')
        // For example, "a.tar.gz" gives "gz", ".bashrc" gives "bashrc" and "Makefile" gives "".
        return if (dot == -1) "" else name.substring(dot + 1)
    }

    /** Whether the uri can be opened for reading now. */
    @JvmStatic
    fun canAccess(uri: Uri, context: Context): Boolean {
        // A file: uri with no path counts as unreadable.
        if (uri.scheme == "file") return File(uri.path ?: return false).canRead()
        return try {
            // Access is shown by opening the stream. It is closed at once and nothing is read.
            context.contentResolver.openInputStream(uri)?.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Whether a window showing the uri can be reopened after a restart. */
    @JvmStatic
    fun isRestorable(uri: Uri, context: Context): Boolean = canAccess(uri, context)

    /**
     * The length itself is allowed as an end position: -3 gives 0, and 12 with length 10 gives 10.
     */
    @JvmStatic
    fun coerceIndex(index: Int, length: Int): Int = index.coerceIn(0, length)

    /** A byte count as text, e.g. 1536 gives "1.5 KB". */
    @JvmStatic
    fun getSize(size: Long): String {
        if (size < 1024) return "$size B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        // The units stop at TB, so 2048 TB comes out as "2048.0 TB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps the dot as the decimal mark in every locale. For example, 5 * 1024^3
        // gives "5.0 GB".
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable = context.resources.getDrawable(resId, context.theme)

    /** Waits until the future is done, whether it completed, failed or was cancelled. */
    @JvmStatic
    fun await(future: Future<*>) {
        try {
            // Only cancellation and the task's own failure are swallowed. An interrupt still ends
            // the wait with InterruptedException.
            future.get()
        } catch (e: CancellationException) {
        } catch (e: ExecutionException) {
        }
    }
}

/**
 * The file behind a uri: a file: uri's own file, otherwise a copy of its content in the temp folder.
 */
fun Uri.accessibleFile(context: Context): File {
    if (scheme == "file") return File(path!!)
    // Taking .name drops any directory part of the display name, so the copy stays in cacheDir. A
    // later uri with the same name overwrites it.
    val copy = File(context.cacheDir, File(UriAccess.getDisplayName(context, this)).name)
    // The whole content is copied again on every call.
    context.contentResolver.openInputStream(this)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
    return copy
}
