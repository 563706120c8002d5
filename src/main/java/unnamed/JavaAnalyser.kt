package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.ide.Analyser
import com.daltalin.ide.Problem
import com.daltalin.ide.Problem.Type
import com.daltalin.ide.java.JavaProject
import com.daltalin.packagemanager.PackageManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

class JavaAnalyser(editor: JavaEditorWindow, project: JavaProject? = null) : Analyser(editor) {
    val project: JavaProject?

    init {
        this.project = project
    }
    
    override fun analyse() {
        // Nothing is analysed or reported unless the ecj package is installed.
        if (!PackageManager.isInstalled("ecj")) return

        if (project != null)
            analyseProject()
        else analyseSingleFile()
    }

    /**
     * Compiles only the temp copy, passing ecj neither a source path nor a class path.
     */
    fun analyseSingleFile() {
        val f = editor.uri
        // The text is copied to a temp file in a directory keyed by the editor's hash code,
        // keeping the document's own file name.
        val tmp = File(AppContext.tmpDir, "${editor.hashCode()}/${f.lastPathSegment}")
        tmp.getParentFile().mkdir()
        val input = ByteArrayInputStream(editor.text.toString().toByteArray())
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(tmp)
            FileReader.copyStream(input, out)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (out != null) out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // -8 selects Java 8 compliance and -d none tells ecj to write no class files, so only its
        // report is used.
        val process = AppContext.startProcess("ecj", "-8", "-d", "none", tmp.getPath())
        val buffer = ByteArrayOutputStream()
        try {
            // Read before waiting: a report longer than the pipe holds would block ecj otherwise.
            FileReader.copyStream(process.getInputStream(), buffer)
            process.waitFor()
        } finally {
            process.destroy()
        }

        // Each ecj report gives the problem type, the file, the line and, after the caret line, the message
        val m = Pattern.compile("\\d+\\. (WARNING|ERROR) in (.+?) \\(at line (\\d+)\\)(?:.|\\n)+?\\^+\\n(.+)").matcher(buffer.toString())
        val problems = ArrayList<Problem>()
        while (m.find()) {
            // Reports about files other than the temp copy are skipped.
            if (m.group(2) != tmp.getPath()) continue
            val line = m.group(3).toInt() - 1
            val message = m.group(4)
            // The regex admits only WARNING or ERROR, so the else branch just makes the when
            // exhaustive.
            val type: Type = when (m.group(1)) {
                "WARNING" -> Type.WARNING
                "ERROR" -> Type.ERROR
                else -> throw IllegalArgumentException("Unknown problem type ${m.group(1)}")
            }
            problems.add(Problem(type, message, f, line))
        }

        // Newlines advance the line counter; each "todo" is reported on the current line
        var i = 0
        val matcher = Pattern.compile("(todo)|\n", Pattern.CASE_INSENSITIVE).matcher(editorView.text)
        while (matcher.find()) {
            val todo = matcher.group(1)
            if (todo != null)
                problems.add(Problem(Type.TODO, "TODO", f, i))
            else ++i
        }

        reportProblems(problems)
    }

    /**
     * Same flow as analyseSingleFile, but ecj also resolves the project's src tree and any libs
     * entries; project must be non-null here.
     */
    fun analyseProject() {
        val f = editor.uri
        val tmp = File(AppContext.tmpDir, "${editor.hashCode()}/${f.lastPathSegment}")
        tmp.getParentFile().mkdir()
        val input = ByteArrayInputStream(editor.text.toString().toByteArray())
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(tmp)
            FileReader.copyStream(input, out)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (out != null) out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // When buildClassPath returns null, the -classpath option is left out entirely.
        val classPath = buildClassPath()
        val process = if (classPath == null)
                AppContext.startProcess("ecj", "-8", "-d", "none", "-sourcepath", "${project!!.getRootDir().getPath()}/src", tmp.getPath())
            else AppContext.startProcess("ecj", "-8", "-d", "none", "-sourcepath", "${project!!.getRootDir().getPath()}/src", "-classpath", classPath, tmp.getPath())

        val buffer = ByteArrayOutputStream()
        try {
            // The output is drained before waitFor; a read failure is only printed, and parsing
            // goes on with whatever was buffered.
            FileReader.copyStream(process.getInputStream(), buffer)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        process.waitFor()

        // Each ecj report gives the problem type, the file, the line and, after the caret line, the message
        val m = Pattern.compile("\\d+\\. (WARNING|ERROR) in (.+?) \\(at line (\\d+)\\)(?:.|\\n)+?\\^+\\n(.+)").matcher(buffer.toString())
        val problems = ArrayList<Problem>()
        while (m.find()) {
            if (m.group(2) != tmp.getPath()) continue
            val line = m.group(3).toInt() - 1 // Convert to zero-based
            val message = m.group(4)
            val type: Type = when (m.group(1)) {
                "WARNING" -> Type.WARNING
                "ERROR" -> Type.ERROR
                else -> throw IllegalArgumentException("Unknown problem type ${m.group(1)}")
            }
            problems.add(Problem(type, message, f, line))
        }

        // Newlines advance the line counter; each "todo" is reported on the current line
        var i = 0
        var matcher = Pattern.compile("(todo)|\n", Pattern.CASE_INSENSITIVE).matcher(editorView.text)
        while (matcher.find()) {
            val todo = matcher.group(1)
            if (todo != null)
                problems.add(Problem(Type.TODO, "TODO", f, i))
            else ++i
        }
        
        reportProblems(problems)
    }

    /**
     * Joins the path of every entry in the project's libs directory with ':', or returns null when
     * libs is missing or empty; a.jar and b.jar give "<root>/libs/a.jar:<root>/libs/b.jar".
     */
    fun buildClassPath(): String? {
        val libs = File(project!!.getRootDir(), "libs")
        if (!libs.exists()) return null

        val jars = libs.listFiles()
        if (jars.isEmpty()) return null

        val builder = StringBuilder()
        for (j in jars) {
            builder.append(j.getPath())
            builder.append(':')
        }

        // Drops the ':' added after the last entry; jars is non-empty here, so there is always
        // one.
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }
}
