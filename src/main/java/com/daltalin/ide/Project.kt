package com.daltalin.ide

import com.daltalin.app.core.AppContext
import java.io.Closeable
import java.io.File

/**
 * A folder of sources that is run, debugged and indexed as a whole.
 */
open class Project(private val context: AppContext) : Closeable {
	private val breakpoints = ArrayList<Breakpoint>()

	fun getContext(): AppContext = context

	/**
	 * Runs the project; a plain project has nothing of its own to run.
	 */
	open fun run() {
	}

	override fun close() {
	}

	open fun hasUnsavedFiles(): Boolean = false

	fun addBreakpoint(breakpoint: Breakpoint) {
		breakpoints.add(breakpoint)
	}

	fun removeBreakpoint(breakpoint: Breakpoint) {
		breakpoints.remove(breakpoint)
	}

	open fun getRootDir(): File? = null

	companion object {
		/**
		 * The folder that holds the "src" folder [file] lies in, or null outside such a folder.
		 */
		@JvmStatic
		fun findProjectDir(file: File): File? {
			return generateSequence(file.absoluteFile.parentFile) { it.parentFile }.firstOrNull { it.name == "src" }?.parentFile
		}
	}
}
