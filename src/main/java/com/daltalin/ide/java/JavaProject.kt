package com.daltalin.ide.java

import com.daltalin.app.core.AppContext
import com.daltalin.ide.Project
import com.daltalin.lang.java.index.DatabaseIndex
import unnamed.Indexer
import unnamed.JavaDebugger
import java.io.File

/**
 * A plain Java project: sources under src, jars under libs. Its classes are indexed when it is
 * first loaded.
 */
class JavaProject private constructor(context: AppContext, val directory: File) : Project(context) {
	val index: DatabaseIndex
	val debugger = JavaDebugger()
	private var buildThread: Thread? = null

	init {
		index = DatabaseIndex(DatabaseIndex.indexDir + '/' + directory.path.replace('/', '@') + ".index")
	}

	private fun open() {
		buildThread = Indexer.start(arrayOf(File(directory, "src"), File(directory, "libs")), index.file)
	}

	override fun getRootDir(): File = directory

	override fun close() {
		super.close()
		buildThread?.interrupt()
		// The entry is removed only if it still maps to this instance, so closing an older
		// instance keeps a newer one loaded.
		if (instances[directory] === this) instances.remove(directory)
	}

	companion object {
		private val instances = HashMap<File, JavaProject>()

		/**
		 * One open project per folder; the first load starts indexing it, and a load after
		 * close() makes a new one that indexes again.
		 */
		fun load(context: AppContext, dir: File): JavaProject? {
			if (!dir.isDirectory) return null
			return instances.getOrPut(dir) { JavaProject(context, dir).also { it.open() } }
		}
	}
}
