/*
 * Glide data fetcher that turns a file-manager path into an icon Drawable. Directories get a
 * folder drawable, and files go through loadFileIcon, which picks a loader by extension. Each
 * loader falls back to the generic file icon, or for images to the extension icon, when it cannot
 * produce its own. The result is delivered synchronously through the callback, so cleanup and
 * cancel have nothing to do.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.daltalin.filemanager.PathNode
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.qamar.editor.cpp.R

class ThumbnailFetcher(private val context: Context, private val pathNode: PathNode) :
  DataFetcher<Drawable> {

  private val extension: String = pathNode.fileExtension
  private val resources: Resources = context.resources

  override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
    val drawable =
      if (pathNode.isDirectory) context.resources.getDrawable(R.drawable.ic_folder_black_48dp)
      else loadFileIcon()
    callback.onDataReady(drawable)
  }

  override fun cleanup() {

  }

  override fun cancel() {

  }

  override fun getDataClass(): Class<Drawable> {
    return Drawable::class.java
  }

  override fun getDataSource(): DataSource {
    return DataSource.LOCAL
  }

  fun loadApkIcon(): Drawable {
    val packageManager = context.packageManager
    val pkgInfo = packageManager.getPackageArchiveInfo(pathNode.path, 0)
    val drawable: Drawable

    if (pkgInfo != null) {
      //needed for the package manager to load the icon from the archive
      pkgInfo.applicationInfo.sourceDir = pathNode.path
      pkgInfo.applicationInfo.publicSourceDir = pathNode.path
      drawable = pkgInfo.applicationInfo.loadIcon(packageManager)
    }
    else {
      //cannot load android icon so revert to default file icon
      drawable = loadResourceIcon(R.raw.ic_file)
    }

    return drawable
  }

  fun loadExtensionIcon(): Drawable {
    var resId = R.raw.ic_file

    try {
      // Looks up a raw resource named ic_file_ plus the extension, e.g. the extension "pdf" reads
      // the field ic_file_pdf, and a missing field keeps the generic icon.
      val field = R.raw::class.java.getField("ic_file_$extension")
      resId = field.get(null) as Int
    }
    catch (e: NoSuchFieldException) {
      // Ignore
    }

    return loadResourceIcon(resId)
  }

  fun loadFileIcon(): Drawable {
    var icon: Drawable

    try {
      // Matching is exact and case-sensitive, so "JPG" falls through to the extension-icon lookup.
      when (extension) {
        "apk" -> icon = loadApkIcon()
        "jpg" -> icon = loadImageIcon()
        "png" -> icon = loadImageIcon()
        "svg" -> icon = loadSvgIcon()
        "7z", "gz", "jar", "tar", "tgz", "xz" -> icon = loadResourceIcon(R.raw.ic_file_archive)
        else -> icon = loadExtensionIcon()
      }
    }
    catch (e: Exception) {
      // Any loader failure, including errors that loadExtensionIcon does not catch, ends in the
      // generic file icon.
      icon = loadResourceIcon(R.raw.ic_file)
    }

    return icon
  }

  fun loadImageIcon(): Drawable {
    val bitmap = FileReader.decodeSampledBitmap(context, pathNode)
    val drawable: Drawable

    if (bitmap != null) {
      drawable = BitmapDrawable(resources, bitmap)
    }
    else {
      //cannot load image so revert to extension icon
      drawable = loadExtensionIcon()
    }

    return drawable
  }

  fun loadSvgIcon(): Drawable {
    val stream = pathNode.inputStream
    val drawable: Drawable

    if (stream != null) {
      val bitmap = FileReader.svgToBitmap(context, stream)
      // Only the stream is checked here, so when loadFileIcon is the caller, exceptions from
      // svgToBitmap are handled by its catch.
      drawable = BitmapDrawable(resources, bitmap)
    }
    else {
      drawable = loadResourceIcon(R.raw.ic_file)
    }

    return drawable
  }

  fun loadResourceIcon(resId: Int): Drawable {
    // Each resource icon comes from FileReader's cached bitmap loader and gets a new
    // BitmapDrawable around it.
    return BitmapDrawable(resources, FileReader.loadCachedBitmap(context, resId))
  }
}
