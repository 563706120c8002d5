package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.ide.Analyser
import com.daltalin.ide.Problem
import com.daltalin.ide.android.AndroidProject
import com.daltalin.packagemanager.PackageManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

class JavaCompilerAnalyser(editor: JavaEditorWindow, project: AndroidProject) : Analyser(editor) {

    private val project: AndroidProject

    init {
        this.project = project
    }

    override fun analyse() {
        // Unless both ecj and aapt are installed, the pass does nothing and reports no problems.
        if (PackageManager.isInstalled("ecj") && PackageManager.isInstalled("aapt")) {
            try {
                compileSource()
            } catch (e: InterruptedException) {
                // interrupted while waiting for aapt or ecj: the flag is set again, so the worker
                // starts the next pass on the new text
                Thread.currentThread().interrupt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(InterruptedException::class)
    fun compileSource() {
        val uri = editor.uri
        val dataDirectory = AppContext.home
        // Naming the directory after the editor's hash code gives each editor its own scratch
        // directory, reused on later passes; the result of mkdir is ignored, so a directory that
        // already exists is fine.
        val dirName = java.lang.Integer.toString(editor.hashCode())
        val directory = File(dataDirectory, dirName)
        directory.mkdir()
        // The copy keeps the source file's name, and its path is what the entries in ecj's report
        // are later matched against.
        val file = File(directory, uri.lastPathSegment)

        // write source code to file
        val source = editor.text.toString()
        val bis = ByteArrayInputStream(source.toByteArray())
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            FileReader.copyStream(bis, fos)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // generate R.java with aapt
        val aaptCommand = arrayOf("aapt", "package", "-f", "-m", "-A", "assets", "-S", "res", "-J", directory.path, "-M", "AndroidManifest.xml", "-I", AppContext.libDir + "/android.jar")
        val aaptProcess = AppContext.startProcess(project.directory, *aaptCommand)
        try {
            val aaptInput = aaptProcess.inputStream
            // aapt's output is read and discarded.
            FileReader.copyStream(aaptInput, ByteArrayOutputStream())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // aapt must finish before ecj runs, because ecj reads the generated R.java from the
        // scratch directory. Its output is read first, so a full pipe can't keep it from finishing.
        aaptProcess.waitFor()

        val commandBuilder = ArrayList<String>()
        commandBuilder.add("ecj")
        // -8 compiles at Java 8 level and -d none makes ecj write no class files, so only its
        // report is used.
        commandBuilder.add("-8")
        commandBuilder.add("-d")
        commandBuilder.add("none")
        commandBuilder.add("-sourcepath")
        commandBuilder.add(project.directory.path + "/src" + ":" + directory.path) // add path to R.java
        val classpath = buildClasspath()
        if (classpath != null) { // only when libraries are present
            commandBuilder.add("-classpath")
            commandBuilder.add(classpath)
        }
        commandBuilder.add(file.path)
        val command = commandBuilder.toTypedArray()
        val process = AppContext.startProcess(*command)
        val error = ByteArrayOutputStream()
        try {
            val errorIs = process.inputStream
            FileReader.copyStream(errorIs, error)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Waited for after the report is read, so many problems can't fill the pipe and stall ecj.
        process.waitFor()

        val errorPattern = Pattern.compile("\\d+\\. (WARNING|ERROR) in (.+?) \\(at line (\\d+)\\)(?:.|\\n)+?\\^+\\n(.+)")
        val m = errorPattern.matcher(error.toString())
        val problems = ArrayList<Problem>()
        while (m.find()) {
            if (m.group(2) != file.path) // ignore problems from other files
                continue
            val line = Integer.parseInt(m.group(3)) - 1
            val message = m.group(4)
            var type = m.group(1)
            val problemType: Problem.Type
            when (type) {
                "WARNING" -> problemType = Problem.Type.WARNING
                "ERROR" -> problemType = Problem.Type.ERROR
                else -> throw IllegalArgumentException("Unknown problem type $type")
            }
            problems.add(Problem(problemType, message, uri, line))
        }

        // find ToDos
        val todoPattern = Pattern.compile("(todo)|\n", Pattern.CASE_INSENSITIVE)
        val todoMatcher = todoPattern.matcher(editorView.text)
        var line = 0
        while (todoMatcher.find()) {
            if (todoMatcher.group(1) != null)
                problems.add(Problem(Problem.Type.TODO, "TODO", uri, line))
            else line++
        }

        reportProblems(problems)
    }

    /**
     * Joins the paths of every entry in the project's libs directory with ':'; returns null when
     * the directory is missing or empty, so no -classpath option is added.
     */
    fun buildClasspath(): String? {
        val libDir = File(project.directory, "libs")
        if (!libDir.exists())
            return null
        val libs = libDir.listFiles()
        if (libs.isEmpty())
            return null
        val sb = StringBuilder()
        for (lib in libs) {
            sb.append(lib.path)
            sb.append(':')
        }
        // remove trailing ':'
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }
}
