package com.daltalin.ide

import com.daltalin.app.core.AppContext
import com.daltalin.editor.EditorWindow
import java.io.Closeable
import java.io.File

/**
 * A project the code editors run and debug as a whole: a folder of sources and its breakpoints.
 */
open class Project(val context: AppContext) : Closeable {
    val breakpoints = ArrayList<Breakpoint>()

    /** The project's folder; null for a project not bound to one. */
    open fun getRootDir(): File? = null

    open fun run() {}

    fun addBreakpoint(breakpoint: Breakpoint) {
        breakpoints += breakpoint
    }

    /** Whether an editor of a file inside the project's folder holds unsaved text. */
    fun hasUnsavedFiles(): Boolean {
        val root = getRootDir() ?: return false
        return context.findWindows(EditorWindow::class.java).any { w ->
            w.isModified && w.file?.canonicalPath?.startsWith(root.canonicalPath + File.separator) == true
        }
    }

    override fun close() {}
}
