/*
 * Gathers stream, text and image helpers plus the fixed root of the folder tree. All text reads
 * and writes go through copyStream, which moves 4096-byte chunks without closing either stream, so
 * callers that open files close them with use. The image helpers render drawables and SVG data to
 * ARGB_8888 bitmaps, using 48 dp where a size is unknown, and keep SVG raw resources in a cache
 * keyed by resource id.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.widget.TextView
import com.daltalin.app.core.AppContext
import com.daltalin.tree.NodeView
import com.daltalin.filemanager.FileManager
import com.daltalin.filemanager.FileNode
import com.daltalin.filemanager.OnProgressListener
import com.daltalin.filemanager.PathNode
import com.caverock.androidsvg.SVG
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileReader {

    fun writeTextToStream(text: String, out: OutputStream) {
        val textStream = text.byteInputStream()
        copyStream(textStream, out)
    }

    fun writeText(text: CharSequence, file: File) {
        // Creates any missing parent folders first so the FileOutputStream can open the file;
        // Kotlin's toByteArray encodes the text as UTF-8.
        file.parentFile.mkdirs()
        val textStream = ByteArrayInputStream(text.toString().toByteArray())
        FileOutputStream(file).use { copyStream(textStream, it) }
    }

    fun readText(file: File): String {
        return FileInputStream(file).use { stream ->
            val out = ByteArrayOutputStream()
            copyStream(stream, out)
            out.toString()
        }
    }

    fun readStream(stream: InputStream): String {
        val out = ByteArrayOutputStream()
        copyStream(stream, out)
        return out.toString()
    }

    fun copyStream(inStream: InputStream, outStream: OutputStream) {
        copyStreamWithProgress(inStream, outStream, null)
    }

    /**
     * The listener gets each chunk's byte count, not a running total: a 10000-byte stream reports
     * 4096, 4096 and 1808. Reading stops at the first -1, and neither stream is closed or flushed
     * here.
     */
    fun copyStreamWithProgress(inStream: InputStream, outStream: OutputStream, progressTracker: OnProgressListener?) {
        val buffer = ByteArray(4096)
        var n = inStream.read(buffer)
        while (n != -1) {
            outStream.write(buffer, 0, n)
            progressTracker?.onProgress(n.toLong())
            n = inStream.read(buffer)
        }
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if ((drawable is BitmapDrawable) && drawable.bitmap != null) {
            return drawable.bitmap
        }

        // A drawable without an intrinsic size (-1) is drawn onto a 1x1 bitmap. Otherwise the
        // bitmap matches its intrinsic size, and setBounds stretches the drawable over the whole
        // canvas.
        val bitmap: Bitmap = if (drawable.intrinsicWidth == -1 || drawable.intrinsicHeight == -1) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun svgToBitmap(context: Context, stream: InputStream): Bitmap {
        val svg = SVG.getFromInputStream(stream)
        // An SVG without a document width or height reports -1, so that side falls back to 48 dp
        // in pixels, the same size used for sampled thumbnails.
        val width = svg.documentWidth.let {
            if (it == -1f) {
                DensityUtils.dpToPx(context, 48)
             } else {
                 it
             }
        }
        val height = svg.documentHeight.let {
            if (it == -1f) {
                DensityUtils.dpToPx(context, 48)
            } else {
                it
            }
        }

        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        svg.renderToCanvas(Canvas(bitmap))

        return bitmap
    }

    /**
     * Entries are only ever added, so each rendered resource stays in memory for the life of the
     * process.
     */
    private val bitmapCache = SparseArray<Bitmap>()

    fun loadCachedBitmap(context: Context, resId: Int): Bitmap {
        bitmapCache[resId]?.let { return it }

        val bitmap = svgToBitmap(context, context.resources.openRawResource(resId))
        bitmapCache.put(resId, bitmap)

        return bitmap
    }

    /**
     * Decodes in two passes. The first reads only outWidth and outHeight. The second opens a new
     * stream, because the first was consumed and closed, and decodes at a sample size aimed at 48
     * dp. Returns null when the node gives no stream or the decoder cannot read the data.
     */
    @Throws(IOException::class)
    fun decodeSampledBitmap(context: Context, resource: PathNode): Bitmap? {
        val options = BitmapFactory.Options()

        options.inJustDecodeBounds = true
        val stream = resource.inputStream
        if (stream != null) {
            BitmapFactory.decodeStream(stream, null, options)

            stream.close()

            val sampleOptions = BitmapFactory.Options()
            val size = DensityUtils.dpToPx(context, 48).toInt()
            sampleOptions.inSampleSize = calculateInSampleSize(
                options.outWidth,
                options.outHeight,
                size,
                size
            )

            resource.inputStream?.use { sampledStream ->
                return BitmapFactory.decodeStream(sampledStream, null, sampleOptions)
            }
        }

        return null
    }

    fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Starts from half of each side and doubles the factor while both halves still exceed
        // reqHeight. For 2000x1500 with 96, the halves go 1000/750, 500/375, 250/187 and 125/93,
        // which gives 8.
        var inSampleSize = 1
        var x = width / 2
        var y = height / 2

        while (x > reqHeight && y > reqHeight) {
            inSampleSize *= 2
            x /= 2
            y /= 2
        }

        return inSampleSize
    }

    val startNode: FileNode?
        get() {
            // Null when FileManager has no start path or that folder cannot be read, so the root
            // list leaves it out.
            val root = FileManager.startPath()
            return if (root != null) FileNode(root)
                .takeIf { it.isReadable } else null
        }

    val homeNode: FileNode
        get() = FileNode(FileManager.homePath())

    /** The list shown above every folder: home, internal storage and, when present, the SD card. */
    fun getRootNode(): TreeNode = RootNode

    fun getSdCard(): FileNode? = FileManager.getSecondaryStoragePath()?.let { FileNode(File(it)) }

    private object RootNode : TreeNode() {
        override fun asView(context: AppContext, nodeView: NodeView?): NodeView =
            NodeView(context, TextView(context).also { it.text = getName() })

        override fun hasChildren(): Boolean = true

        override fun getParent(): TreeNode? = null

        /**
         * listOfNotNull drops the start node and the SD card when they are absent, and home is
         * always listed first.
         */
        override fun getChildren(): Collection<TreeNode> = listOfNotNull(homeNode, startNode, getSdCard())

        override fun getName(): String = "/"
    }

    fun isHiddenFile(file: TreeNode): Boolean {
        return file.getName().startsWith('.')
    }
}
