package unnamed

import java.io.File

/**
 * Only the folder itself is checked; a manifest in a subfolder such as src/main does not count.
 */
object AndroidProjectDetector {
	/**
	 * A project folder with an AndroidManifest.xml is an Android project.
	 */
	fun isAndroidProject(dir: File): Boolean = File(dir, "AndroidManifest.xml").isFile
}
