/*
 * Models an Android project directory and keeps one cached instance per directory, counted through
 * open() and close(). The first open creates src, libs and gen, then runs aapt in the background
 * to generate sources into gen. After that it starts the indexer on those folders, writing to a
 * per-project index file. The last close interrupts the indexer, run() launches the builder in the
 * Console, and destroying the context removes the instance from the cache.
 */
package com.daltalin.ide.android

import android.os.Build
import android.widget.Toast
import com.daltalin.app.core.AppActivity
import com.daltalin.app.core.AppContext
import com.daltalin.console.Console
import com.daltalin.ide.Project
import com.daltalin.lang.java.index.DatabaseIndex
import java.io.Closeable
import java.io.File
import java.util.HashMap

import unnamed.Indexer
import unnamed.JavaDebugger
import unnamed.ThreadUtils

public class AndroidProject(
    context: AppContext,
    public val directory: File
) : Project(context), Closeable, AppActivity.OnDestroyListener {

    companion object {
        public const val TAG: String = "AndroidProject"

        /**
         * Caches one project per project directory and is shared by all callers. Entries are
         * removed in onDestroy.
         */
        private val instances: HashMap<File, AndroidProject> = HashMap()

        /**
         * Returns null when no project directory contains the file. Each successful call adds one
         * to the open count, so the caller must pair it with close().
         */
        public fun getOrCreate(context: AppContext, file: File): AndroidProject? {
            val dir: File? = Project.findProjectDir(file)
            if (dir != null) {
                var project: AndroidProject? = instances.get(dir)
                if (project == null) {
                    project = AndroidProject(context, dir)
                    instances.put(dir, project)
                }
                project.open()
                return project
            }
            return null
        }
    }

    public val index: DatabaseIndex
    public val debugger: JavaDebugger = JavaDebugger()
    /**
     * Holds the number of open() calls not yet matched by close().
     */
    @Volatile
    private var openCount: Int = 0
    private var buildThread: Thread? = null

    init {
        val indexDir: String = DatabaseIndex.indexDir
        index = DatabaseIndex(indexDir + '/' + directory.path.replace('/', '@') + ".index")
        context.addOnDestroyListener(this)
    }

    override fun close() {
        super.close()
        synchronized(this) {
            // Only the close that brings the count to zero interrupts the indexer. buildThread
            // keeps its reference afterwards.
            openCount--
            if (openCount != 0) return
            buildThread?.interrupt()
        }
    }

    public override fun run() {
        // Builds are refused below API level 21.
        if (Build.VERSION.SDK_INT < 21) {
            Toast.makeText(getContext(), "Android apps are not supported on this device", Toast.LENGTH_LONG).show()
            return
        }
        val console: Console = getContext().getService(Console::class.java)
		val args = arrayOf("androidbuilder", "-i", directory.path)
        console.execute(*args)
    }

    public fun open() {
        openCount++
        if (openCount == 1) {
            val src = File(directory, "src")
            src.mkdirs()
            val libs = File(directory, "libs")
            libs.mkdirs()
            val gen = File(directory, "gen")
            gen.mkdirs()
            ThreadUtils.runInBackground {
                try {
                    // waitFor blocks the background thread, so indexing starts only after aapt has
                    // generated sources into gen. If aapt fails, the error is printed and indexing
                    // still goes ahead.
                    AppContext.startProcess(directory, "aapt", "package", "-f", "-m", "-A", "assets", "-S", "res", "-J", "gen", "-M", "AndroidManifest.xml", "-I", AppContext.libDir + "/android.jar").waitFor()
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
                // Locks the same monitor as close(), so an indexer is not started once the last
                // close has run.
                synchronized(this) {
                    if (openCount > 0) buildThread = Indexer.start(arrayOf(src, libs, gen), index.file)
                }
            }
        }
    }

	override fun onDestroy() {
		// Only drops the cache entry. The project is not closed here.
		instances.remove(directory)
	}

}
