package com.daltalin.filemanager

import java.io.File
import unnamed.ThreadUtils

/**
 * Watches one folder and calls a hook per kind of change, with the file it concerns, on the UI
 * thread.
 */
abstract class FileObserver(val directory: File) {

    private val observer = object : android.os.FileObserver(directory.path) {
        override fun onEvent(event: Int, path: String?) {
            val file = if (path != null) File(directory, path) else directory
            ThreadUtils.runOnUiThread {
                when (event and ALL_EVENTS) {
                    CREATE -> onCreated(file)
                    DELETE, DELETE_SELF -> onDeleted(file)
                    MODIFY, CLOSE_WRITE -> onModified(file)
                    MOVED_FROM -> onMovedFrom(file)
                    MOVED_TO -> onMovedTo(file)
                    ATTRIB -> onAttributesChanged(file)
                }
            }
        }
    }

    fun startWatching() = observer.startWatching()

    fun stopWatching() = observer.stopWatching()

    open fun onCreated(file: File) {}

    open fun onDeleted(file: File) {}

    open fun onModified(file: File) {}

    open fun onMovedFrom(file: File) {}

    open fun onMovedTo(file: File) {}

    open fun onAttributesChanged(file: File) {}
}
