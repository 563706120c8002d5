/*
 * Listens for media mount and removal broadcasts and passes them on to weakly held listeners,
 * stopping when the owning activity is destroyed. Adds menu actions that open a file dialog or a
 * file window, and refreshes initialized file windows after settings change. openFile chooses an
 * install intent or a view intent from the file's extension. The companion holds the conflict
 * flags, the sort and visibility preferences, name helpers, and recursive routines that copy,
 * delete, size and search nodes; copyNode asks the conflict listener before each existing
 * destination and recurses through directories.
 */
package com.daltalin.filemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.daltalin.app.core.AppActivity
import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.Window
import com.daltalin.settings.OnSettingsAppliedListener
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import org.apache.commons.compress.compressors.CompressorStreamFactory
import unnamed.FileReader
import unnamed.MenuContributor
import unnamed.AppFilter
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.PrefsStore

@AppFilter(id = arrayOf("com.examplevendor.jsconsole", "com.examplevendor.pyconsole"))
class FileManager(context: AppContext) : MenuContributor(context), OnSettingsAppliedListener, AppActivity.OnDestroyListener {

	/**
	 * Weak references mean that registering here does not keep a listener alive. Cleared entries
	 * are removed on each broadcast.
	 */
	private val storageListeners = ArrayList<WeakReference<OnStorageChangeListener>>()
	private val storageReceiver = object : BroadcastReceiver() {
		override fun onReceive(c: android.content.Context, intent: android.content.Intent) {
			storageListeners.removeAll { it.get() == null }
			// map builds a new list, so a listener that calls addStorageListener during dispatch
			// does not change the list being walked. A reference can still clear after the prune,
			// hence the safe call.
			for (listener in storageListeners.map { it.get() }) {
				listener?.onStorageChanged()
			}
		}
	}

	init {
		val filter = IntentFilter()
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED)
		filter.addAction(Intent.ACTION_MEDIA_REMOVED)
		// Media broadcasts carry a file data URI, and an IntentFilter with no data scheme matches
		// only intents without data, so without this line the receiver would get nothing.
		filter.addDataScheme("file")
		context.registerReceiver(storageReceiver, filter)
		// The destroy callback is what unregisters storageReceiver, so the receiver lives exactly
		// as long as the context.
		context.addOnDestroyListener(this)
	}

	@Action(order = 1, title = R.string.fm_open)
	private fun Open() {
		FileDialog(context).open()
	}

	@Action(parent = R.id.options, title = R.string.fm_file_manager)
	@AppFilter(id = arrayOf("com.examplevendor.filemanager"))
	private fun Show() {
		val window: Window = FileWindow()
		window.init(context)
		window.open()
	}

	override fun getWindowClasses(): List<Class<*>> {
		return listOf(FileWindow::class.java)
	}

	fun getCurrentFile(): File {
		// Falls back to the external storage root when no current file has been stored under that
		// key.
		return File(
			PrefsStore(context, "application").getString("com.qamar.filemanager.key.current_file", storageRootPath))
	}

	override fun onDestroy() {
		context.unregisterReceiver(storageReceiver)
	}

	override fun onSettingsApplied() {
		// Uninitialized windows are skipped, so only windows that have already built their state
		// get refresh().
		context.findWindows(FileWindow::class.java)
			.filter { it.isInitialized() }
			.forEach { it.refresh() }
	}

	fun openFile(file: File) {
		val extension = getFileExtension(file)
		if (extension == "apk") {
			// From API 26 an app needs the unknown-sources permission to install packages. The
			// user is sent to settings, and on RESULT_OK openFile runs again, which repeats this
			// check before installing.
			if (Build.VERSION.SDK_INT >= 26 && !context.packageManager.canRequestPackageInstalls()) {
				val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
				intent.data = Uri.parse("package:${context.packageName}")
				context.startIntentForResult(intent) { result, _ ->
					if (result != Activity.RESULT_OK) {
						Toast.makeText(context, "Can't install apps without that permission", Toast.LENGTH_LONG).show()
						return@startIntentForResult
					}
					openFile(file)
				}
			} else {
				val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
				val data: Uri
				// From N, a file URI handed to another app throws, so a FileProvider content URI
				// is used with grant flags that let the installer read it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
					data = getUriForFile(file)
				} else {
					data = Uri.parse("file://${file.absolutePath}")
				}

				intent.data = data
				context.startActivity(intent)
			}
		} else {
			val intent = Intent(Intent.ACTION_VIEW)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
			val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
			// This app's receivers take the file URI. Another app gets a content URI from N on,
			// where a file URI makes startActivity throw.
			intent.setDataAndType(android.net.Uri.fromFile(file), type)
			// A non-null result from context.resolver ends the method here, so the content URI and
			// the external lookup are tried only when that lookup fails.
			if (context.resolver.resolveActivity(intent, false) != null) return
			// Before N, the file URI set above is kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intent.setDataAndType(getUriForFile(file), type)
			// Checking for a matching external activity first means that a type with no handler
			// shows a toast rather than making startActivity throw.
			if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
			else Toast.makeText(context, "Couldn't open ${file.name}", Toast.LENGTH_LONG).show()
		}
	}

	fun getUriForFile(file: File): Uri {
		// The authority must match a FileProvider declared for this package, and FileProvider
		// throws IllegalArgumentException for a file outside its configured paths.
		return FileProvider.getUriForFile(context, "${context.packageName}.FileProvider", file)
	}

	fun addStorageListener(listener: OnStorageChangeListener) {
		// Duplicates are compared with equals against the live referents, so adding the same
		// listener twice has no effect.
		if (!storageListeners.any { it.get() == listener }) storageListeners.add(WeakReference(listener))
	}

	interface OnStorageChangeListener {
		fun onStorageChanged()
	}

	companion object {

		/**
		 * These are bit flags that are combined with or and tested with and. RENAME shares bit 4
		 * with ASK.
		 */
		var CONFLICT_SKIP = 1;
		var CONFLICT_REPLACE = 2;
		var CONFLICT_ASK = 4;
		var CONFLICT_RENAME = CONFLICT_ASK;

		@PreferenceOption(name = "Show hidden files", path = "File manager")
		var SHOW_HIDDEN_FILES = false

		/**
		 * Read once, when the companion is initialized.
		 */
		val storageRootPath: String = Environment.getExternalStorageDirectory().path
			get

		fun getSecondaryStoragePath(): String? {
			// SECONDARY_STORAGE is split on colons and the first entry containing "sd", ignoring
			// case, is taken; "/storage/sdcard1:/storage/usb" gives "/storage/sdcard1".
			var path = System.getenv("SECONDARY_STORAGE")
				?.split(":")
				?.firstOrNull {
					it.contains("sd", true)
				}
			// The comparison with true also catches a null path, so the result is null when the
			// variable is unset, when nothing matches, or when the chosen path can't be read.
			if (path?.let { File(it) }?.canRead() != true) path = null
			return path
		}

		/**
		 * Null when the storage root does not exist.
		 */
		fun startPath(): File? = File(storageRootPath).takeIf { it.exists() }

		fun homePath(): File = File(AppContext.userHome)

		/** The commons-compress name of the compressor that the node's extension names, or null. */
		fun getStreamType(node: PathNode): String? = when (getFileExtension(node)) {
			"gz" -> CompressorStreamFactory.GZIP
			"xz" -> CompressorStreamFactory.XZ
			"bz2" -> CompressorStreamFactory.BZIP2
			else -> null
		}

		/**
		 * Drops only a compressor extension: "log.txt.gz" becomes "log.txt", and "log.txt" stays
		 * as it is.
		 */
		fun getDecodedName(name: String): String = when (getFileExtension(name)) {
			"gz", "xz", "bz2" -> getBaseName(name)
			else -> name
		}

		@PossibleIntegers(possibleStrings = arrayOf("Name", "Size", "Time", "Type"))
		@PreferenceOption(path = "File manager")
		var SORT_BY = "Name"

		@PossibleIntegers(possibleStrings = arrayOf("Ascending", "Descending"))
		@PreferenceOption(path = "File manager")
		var SORT_ORDER = "Ascending"

		fun getFileExtension(file: File): String {
			return getFileExtension(file.name)
		}

		fun getFileExtension(node: PathNode): String {
			return getFileExtension(node.getName())
		}

		fun getFileExtension(name: String): String {
			// Uses the last dot: "a.tar.gz" gives "gz", "noext" gives "", ".bashrc" gives "bashrc"
			// and "name." gives "".
			val index = name.lastIndexOf(".")
			if (index == -1) return ""
			return name.substring(index + 1)
		}

		fun getFileExtension(uri: Uri): String {
			// A URI with no path segment is treated as a name with no extension.
			return getFileExtension(uri.lastPathSegment ?: "")
		}

		fun getBaseName(name: String): String {
			var result = name
			// Don't remove dots in the middle of file names
			if (name.indexOf('.') != -1) result = name.substring(0, name.lastIndexOf('.'))
			return result
		}

		fun incrementName(name: String): String {
			// Splits at the first dot, so "a.tar.gz" becomes "a(1).tar.gz" rather than
			// "a.tar(1).gz".
			var lastDot = name.indexOf('.')
			if (lastDot == -1) lastDot = name.length
			val namePart = name.substring(0, lastDot)
			val extensionPart = name.substring(lastDot)
			val pattern = "(.*?)\\(([0-9]+)\\)"
			val matcher = Pattern.compile(pattern).matcher(namePart)
			// An existing "(n)" is increased by one rather than given a second suffix: "a(3).txt"
			// becomes "a(4).txt".
			val hasNumber = matcher.find()
			if (hasNumber) {
				val number = Integer.parseInt(matcher.group(2)) + 1
				val modifiedName = "${matcher.group(1)}($number)"
				return "$modifiedName$extensionPart"
			} else {
				val modifiedName = "$namePart(1)"
				return "$modifiedName$extensionPart"
			}
		}

		fun findAvailableFile(file: File): File {
			var returnFile = file
			// Tries "a.txt", then "a(1).txt", then "a(2).txt", and so on, until a name that does
			// not exist is found.
			while (returnFile.exists()) {
				val parent = returnFile.parent
				val newName = incrementName(returnFile.name)
				returnFile = File(parent, newName)
			}
			return returnFile
		}

		fun deleteRecursively(file: File): Boolean {
			if (file.isDirectory) {
				// The non-short-circuit and tries every child even after a failure. A null listing
				// leaves success null rather than false, so deleting the directory itself is still
				// tried.
				var success = file.listFiles()?.fold(true, {
					success, child -> success and deleteRecursively(child)
				})
				// A directory is removed only after all of its children were deleted, because
				// delete() fails on a directory that is not empty.
				if (success == false) return false
				if (file.delete()) return true
				else return false
			}
			return file.delete()
		}

		fun calculateSize(file: File): Long {
			if (!file.isDirectory) {
				return file.length()
			}

			// A directory that can't be listed adds 0 to the total.
			val files = file.listFiles()
			var size: Long = 0

			if (files != null) {
				for (f in files) {
					size += calculateSize(f)
				}
			}
			return size
		}

		fun copyFile(source: File, dest: File): Boolean {
			return copyNode(FileNode(source), dest)
		}

		@JvmOverloads fun copyNode(
			source: PathNode,
			dest: File,
			progressListener: OnProgressListener? = null,
			conflictResolver: OnFileConflictListener? = null): Boolean {
			var stream: InputStream? = null
			var output: OutputStream? = null
			try {
				// With no conflict the mode stays ASK, which has the RENAME bit set, so
				// findAvailableFile runs but returns dest unchanged because dest does not exist.
				var conflictMode = CONFLICT_ASK
				var dest = dest
				if (dest.exists()) {
					if (conflictResolver != null) conflictMode = conflictResolver.resolveConflict(source, dest)
					else conflictMode = CONFLICT_ASK or CONFLICT_RENAME
				}
				// CONFLICT_RENAME equals CONFLICT_ASK, so a resolver answering ASK or RENAME, like no
				// resolver at all, keeps both under a fresh name; only SKIP returns early and only
				// REPLACE copies onto the existing dest.
				if (conflictMode and CONFLICT_SKIP != 0) {
					progressListener?.onProgress(source.size)
					return true
				}
				// A RENAME result writes to a new name from findAvailableFile instead of
				// overwriting, e.g. "a.txt" becomes "a(1).txt" when that is free.
				if (conflictMode and CONFLICT_RENAME != 0) {
					dest = findAvailableFile(dest)
				} else if (conflictMode and CONFLICT_REPLACE == 0) {
					// An answer with none of the three bits throws. This is not an IOException, so
					// it leaves the method after the finally block runs.
					throw IllegalArgumentException("Invalid file conflict mode")
				}

				// Copying a file onto itself would truncate it when FileOutputStream opens it, so
				// this returns false and still reports the full size as progress.
				if (source.path == dest.path) {
					progressListener?.onProgress(source.size)
					return false
				}
				// Missing parent directories are created first, so copying to a deep path works.
				if (!dest.parentFile.exists()) dest.parentFile.mkdirs()
				if (!dest.exists()) {
					if (!source.isDirectory) dest.createNewFile()
					else dest.mkdir()
				}
				if (source.isDirectory) {
					var success = true
					// Each child is copied to a path of the same name under dest, with the same
					// listener and resolver, so each nested conflict is resolved on its own. The
					// non-short-circuit and lets all children be tried, and the result is true
					// only if all of them succeeded.
					for (child in source.getChildren()) {
						success = success and copyNode(child, File(dest.path, child.getName()), progressListener, conflictResolver)
					}
					return success
				}
				// A node that returns no input stream counts as a failed copy. The empty file
				// created above stays in place.
				stream = source.getInputStream() ?: return false
				output = FileOutputStream(dest)
				FileReader.copyStreamWithProgress(stream, output, progressListener)
				return true
			} catch (e: IOException) {
				// An I/O failure is printed and the method falls through to return false.
				e.printStackTrace()
			} finally {
				// The streams are still null when returning before the copy
				try {
					stream!!.close()
					output!!.close()
				} catch (e: IOException) {
				} catch (e: NullPointerException) {
				}
			}

			return false
		}

		@Throws(InterruptedException::class)
		fun findNodes(regex: String, dir: PathNode, listener: OnNodeFoundListener) {
			// An invalid regex throws PatternSyntaxException before any search starts.
			val pattern = Pattern.compile(regex)
			searchNodes(pattern, dir, listener)
		}

		@Throws(InterruptedException::class)
		fun searchNodes(pattern: Pattern, node: PathNode, listener: OnNodeFoundListener) {
			for (child in node.getChildren()) {
				// Thread.interrupted() clears the flag as it checks it, so a cancelled search ends
				// at the next child with InterruptedException.
				if (Thread.interrupted()) throw InterruptedException()
				// matches() needs the whole name to match, so "txt" does not find "a.txt" but
				// ".*\\.txt" does.
				if (pattern.matcher(child.getName()).matches()) {
					listener.onNodeFound(child)
				}
				// Depth-first: a matching directory is reported and then searched too.
				if (child.isDirectory) searchNodes(pattern, child, listener)
			}
		}
	}

	interface OnNodeFoundListener {
		fun onNodeFound(node: PathNode)
	}

	interface OnFileOperationFinishedListener {
		fun onFileOperationFinished()
	}

	interface OnFileConflictListener {
		/**
		 * Returns a combination of the CONFLICT_* flags, which copyNode tests bit by bit.
		 */
		fun resolveConflict(source: PathNode, conflictFile: File): Int
	}
}
