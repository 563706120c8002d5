/*
 * Rewrites the import block of the Java source in a JavaEditorWindow. scheduleOrganize runs
 * organizeImports in the background while the calling thread blocks until the thread returned by
 * ThreadUtils.mainThread() is interrupted. That background pass collects imports and drops unused
 * ones. It resolves each unresolved simple name through the project's index, asking the user when
 * several classes match. It then rebuilds the import text and replaces the region found by
 * findImportRegion on the UI thread. Both the window text and the JavaContext index are shared by
 * all of these steps.
 */
package unnamed

import android.app.AlertDialog
import android.text.Editable
import com.daltalin.app.core.AppContext
import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.ide.android.AndroidProject
import com.daltalin.ide.java.JavaProject
import com.daltalin.lang.java.index.DatabaseIndex
import com.daltalin.lang.java.index.JavaContext
import java.util.concurrent.Future
import java.util.regex.Pattern

abstract class ImportOrganizer(window: JavaEditorWindow) {
    val context: AppContext = window.context
    /**
     * Holds the last background run so that a new schedule can cancel one that is still running.
     */
    private var pendingUpdate: Future<Unit>? = null
    private val javaContext = JavaContext()

    init {
        val project = window.project
        // Only Java and Android projects supply an index; for any other project the index is set
        // to null.
        javaContext.setIndex(when (project) {
            is JavaProject -> project.index
            is AndroidProject -> project.index
            else -> null
        })
    }

    val text: Editable = window.text

    fun findImportRegion(): Pair<Int, Int> {
        // The first search takes whitespace plus a run of import lines, commented ones included.
        // If that fails, it takes the whitespace after the package statement, and failing that,
        // leading whitespace at the start of the text.
        var m = Pattern.compile("(\\s*((//)?import .+?;\\s*)+)").matcher(text)
        if (!m.find()) {
            m = Pattern.compile("package .+?;(\\s*)").matcher(text)
            if (!m.find()) {
                m = Pattern.compile("(^\\s*)").matcher(text)
                if (!m.find()) throw IllegalArgumentException("Import region couldn't be determined")
            }
        }

        val startTag = m.start(1)
        val endTag = m.end(1)

        return Pair(startTag, endTag)
    }

    fun collectImports(): Pair<MutableList<String>, MutableList<String>> {
        val imports = ArrayList<String>(5)
        val staticImports = ArrayList<String>(0)
        // Comments are stripped and literals replaced so that import-like text inside them is not
        // counted.
        val sourceCode = replaceLiterals(stripComments(text.toString()))

        val m = Pattern.compile("import +(static +)?(.+?) *;").matcher(sourceCode)
        while (m.find()) {
            val importClass = m.group(2)

            // A non-null group 1 means the import was written with static. Repeated imports are
            // kept once.
            m.group(1)?.also {
                if (!staticImports.contains(importClass)) staticImports.add(importClass)
            } ?: run {
                if (!imports.contains(importClass)) imports.add(importClass)
            }
        }

        return Pair(imports, staticImports)
    }

    abstract fun getUnresolvedClasses(): MutableSet<String>

    fun scheduleOrganize() {
        pendingUpdate?.also {
            if (!it.isDone) pendingUpdate?.cancel(true)
        }
        pendingUpdate = ThreadUtils.runInBackground {
            try {
                organizeImports()
            } catch (e: Exception) {
                e.printStackTrace()
                // Interrupting here also releases the caller waiting in scheduleOrganize when
                // organizing fails.
                ThreadUtils.mainThread().interrupt()
            }
        }
        // Blocks until the background task interrupts this thread
        try {
            ThreadUtils.waitOn(Any())
        } catch (e: InterruptedException) {
        }
    }

    private fun organizeImports() {
        val (imports, staticImports) = collectImports()
        removeUnusedImports(imports, text)
        removeUnusedImports(staticImports, text)

        val importable = getUnresolvedClasses()
        filterResolved(importable, imports)
        val packages = ArrayList<String>()
        for (i in importable) {
            // Names containing a dot are skipped; only simple names are looked up in the index.
            if (i.contains('.')) continue
            packages.add(i)
        }

        val extraImports = ArrayList<String>()
        for (className in packages) {
            val classes = ArrayList<String>()
            classes.addAll(javaContext.findClasses(className))

            // No match is logged and skipped, one match is imported directly, and several matches
            // open a chooser.
            when (classes.size) {
                0 -> {
                    System.err.println("Couldn't find $className")
                    continue
                }
                1 -> extraImports.add(classes[0])
                else -> extraImports.add(pickImport(classes))
            }
        }

        imports.addAll(extraImports)
        imports.sort()
        staticImports.sort()
        val (start, end) = findImportRegion()

        val importLines = buildImportText(imports, staticImports)
        // For example, with no imports and a region starting past offset 0, this gives "\n\n". The
        // extra leading newline keeps the block apart from the package line.
        val tag = if (importLines.isNotEmpty()) "\n$importLines\n\n" else "\n"
        val importText = if (start == 0) tag else "\n" + tag

        // Releases the caller blocked in scheduleOrganize before the edit is posted to the UI
        // thread.
        ThreadUtils.mainThread().interrupt()
        // If the region already holds exactly this text, nothing is edited and no toast is shown.
        if (text.subSequence(start, end).toString() == importText) return
        ThreadUtils.runOnUiThread { text.replace(start, end, importText) }

        notifyImported(extraImports)
    }

    fun removeUnusedImports(imports: MutableList<String>, text: CharSequence) {
        val sourceCode = stripComments(text.toString())

        for (imp in ArrayList(imports)) {
            // Takes the simple name after the last dot, e.g. "List" from java.util.List. Wildcard
            // imports are never removed.
            val i = imp.lastIndexOf('.').plus(1)
            val base = imp.substring(i)
            if (base == "*") continue

            // Keep the import if its simple name is used without a leading dot
            val matchesClassName = "(?<!\\.)\\b" + Pattern.quote(base) + "\\b"
            val m = Pattern.compile(matchesClassName).matcher(sourceCode)
            if (m.find()) continue

            imports.remove(imp)
        }
    }

    fun pickImport(imports: List<String>): String {
        lateinit var pickedImport: String
        // Releases the scheduleOrganize caller so that the dialog can be shown while this
        // background thread waits.
        ThreadUtils.mainThread().interrupt()

        ThreadUtils.runOnUiThread {
            AlertDialog.Builder(context)
                .setTitle("import")
                .setSingleChoiceItems(imports.toTypedArray(), -1) { dialog, which ->
                    pickedImport = imports[which]
                    dialog.dismiss()
                    // Wakes the waitOn(this) below on the same monitor once pickedImport has been
                    // set.
                    synchronized(this@ImportOrganizer) {
                        (this@ImportOrganizer as Object).notifyAll()
                    }
                }.create().show()
        }

        // Waits until the user has picked an import
        ThreadUtils.waitOn(this)
        return pickedImport
    }

    fun filterResolved(classes: MutableSet<String>, imports: List<String>) {
        // A simple name counts as resolved if an explicit import ends with it or a wildcard
        // package contains it. It also counts if it is in java.lang, in this file's package, or
        // nested in this file's class. For example, with import java.util.*, "List" is checked as
        // java.util.List.
        classes.removeAll {
            for (i in imports) {
                if (i.endsWith("*")) {
                    val className = i.replace("*", it)
                    if (javaContext.hasClass(className)) return@removeAll true
                    continue
                }

                if (i.endsWith(".$it")) {
                    return@removeAll true
                }
            }

            if (DatabaseIndex.coreIndex.hasNode("java.lang.$it")) {
                return@removeAll true
            }

            if (javaContext.hasClass(parsePackageName(text) + "." + it)) {
                return@removeAll true
            }

            if (javaContext.hasClass(parsePackageName(text) + "." + parseClassName(text) + "." + it)) {
                return@removeAll true
            }

            return@removeAll false
        }
    }

    fun buildImportText(
        imports: List<String>,
        staticImports: List<String>,
    ): String {
        val text = StringBuilder()

        if (imports.size > 3) {
            // Generate newlines between package change
            var lastPrefix: String? = null

            for (prefix in imports) {
                // A blank line goes in whenever the top-level package segment changes. For
                // example, after android.view.View, the import java.io.File starts a new group
                // because "android" differs from "java".
                if (!prefix.startsWith("$lastPrefix.")) {
                    if (lastPrefix != null) text.append('\n')
                    lastPrefix = prefix.substring(0, prefix.indexOf('.'))
                }

                text.append("import $prefix;\n")
            }
        } else {
            for (prefix in imports) {
                text.append("import $prefix;\n")
            }
        }

        if (staticImports.size > 3) {
            var lastPrefix: String? = null

            for (prefix in staticImports) {
                if (!prefix.startsWith("$lastPrefix.")) {
                    // Unlike the regular imports, this newline is also written before the first
                    // static import, which separates the static group.
                    text.append('\n')
                    lastPrefix = prefix.substring(0, prefix.indexOf('.'))
                }

                text.append("import static $prefix;\n")
            }
        } else {
            for (prefix in staticImports) {
                text.append("import static $prefix;\n")
            }
        }

        if (text.isNotEmpty()) {
            // Drops the final newline; organizeImports adds its own surrounding newlines.
            text.deleteLastChar()
        }

        return text.toString()
    }

    fun notifyImported(newImports: List<String>) {
        ThreadUtils.runOnUiThread {
            if (newImports.isNotEmpty()) {
                if (newImports.size == 1) {
                    ThreadUtils.toast(context, "Imported " + newImports.first())
                } else {
                    ThreadUtils.toast(context, "Imported ${newImports.size} classes")
                }
            }
        }
    }
}
