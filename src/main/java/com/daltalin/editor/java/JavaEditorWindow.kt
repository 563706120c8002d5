/*
 * Java editor window that chooses its analyser, completion index and debugger from the project
 * around the opened file. It runs or debugs that file through a console command. init
 * distinguishes an Android project, a plain Java project, or no project at all. run and debug both
 * require a real file and show a message otherwise. A Ctrl+Alt+O shortcut triggers class import,
 * and the hierarchy window is created once and then reused.
 */
package com.daltalin.editor.java

import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View

import com.daltalin.app.core.AppActivity
import com.daltalin.console.Console
import com.daltalin.editor.util.CFamilyEditorWindow
import com.daltalin.ide.Project
import com.daltalin.ide.android.AndroidProject
import com.daltalin.ide.java.JavaProject
import com.daltalin.lang.java.autocompletion.JavaAutoCompletionEngine
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R

import unnamed.ActionTarget
import unnamed.AndroidProjectDetector
import unnamed.ClassImporter
import unnamed.CommonPatterns
import unnamed.DebugPort
import unnamed.IndentPatterns
import unnamed.JavaCompilerAnalyser
import unnamed.JavaDebugger
import unnamed.JavaAnalyser as JavaSourceAnalyser
import unnamed.JavaKeywordSet
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.ThreadUtils
import unnamed.resolveAttrColor

@ActionTarget(
    id = [
        "com.qamar.ide",
        "com.daltalin.ide",
        "com.qamar.ide.java",
        "com.qamar.editor",
        "com.qamar.editor.java"
    ]
)
class JavaEditorWindow(uri: Uri) : CFamilyEditorWindow(uri), AppActivity.OnDestroyListener {

    companion object {
        const val serialVersionUID: Long = 1L
    }

    /**
     * Being transient, it is left out of serialisation. After a restore it is null, and the next
     * Hierarchy call rebuilds it.
     */
    @Transient
    private var hierarchyWindow: JavaHierarchyWindow? = null

    override var isRunnable = true

    @PreferenceOption(defaultBoolean = true, path = "Editor.Java")
    fun AutocompletionEnabled(enabled: Boolean) {
        autoCompletionDisabled = !enabled
    }

    @PreferenceOption(defaultBoolean = true, path = "Editor.Java")
    fun ErrorCheckingEnabled(enabled: Boolean) {
        // This is stored inverted, like the completion flag.
        errorCheckingDisabled = !enabled
    }

    @PossibleIntegers(possibleStrings = arrayOf("Tabs", "Spaces"))
    @PreferenceOption(defaultString = "Spaces", path = "Editor.Java")
    fun IndentationType(type: String) {
        indentationType = type
    }

    @PreferenceOption(defaultInteger = 4, path = "Editor.Java")
    fun Indentation(i: Int) {
        indentation = i
    }

    override fun getComments() = listOf(CommonPatterns.lineComment(), CommonPatterns.blockComment())

    override fun getQuotes() = listOf(CommonPatterns.stringLiteral(), CommonPatterns.charLiteral())

    override fun getOffsetters_2() = IndentPatterns.offsetters()

    override fun getDeoffsetters_2() = IndentPatterns.deoffsetters()

    override fun init() {
        super.init()

        // The engine is created before the project check, so both project branches can give it
        // that project's index. Without a project, no index is set.
        val engine = JavaAutoCompletionEngine.createEngine(this)
        this.engine = engine
        val f = file
        // This is null when either the file or its project directory is missing, and either case
        // falls to the no-project branch.
        val projectDir = f?.let {  Project.findProjectDir(it) }

        if (f != null && projectDir != null) {
            if (AndroidProjectDetector.isAndroidProject(projectDir)) {
                // The !! throws if no Android project can be obtained for the file.
                val project = AndroidProject.getOrCreate(context, f)!!
                this.project = project
                // The compiler-backed analyser is only created on API 21 and above. Below that,
                // this branch assigns no analyser.
                if (Build.VERSION.SDK_INT >= 21) {
                    analyser = JavaCompilerAnalyser(this, project)
                }
                engine.setIndex(project.index)
                debugger = project.debugger
            } else {
                // The !! throws if the project directory cannot be loaded.
                val project = JavaProject.load(context, projectDir)!!
                this.project = project
                analyser = JavaSourceAnalyser(this, project)
                engine.setIndex(project.index)
                debugger = project.debugger
            }
        } else {
            // With no project, the source analyser gets no project and a fresh JavaDebugger is
            // created.
            analyser = JavaSourceAnalyser(this)
            debugger = JavaDebugger()
        }
    }

    override fun initSyntaxHighlighting() {
        editorView.highlight(
            "\\b(?:" + JavaKeywordSet.INSTANCE.keywords.joinToString("|") { it.pattern } + ")\\b", context.resolveAttrColor(R.attr.keywordColor), true
        )
        editorView.highlight(
            JavaKeywordSet.annotationPattern, context.resolveAttrColor(R.attr.annotationColor)
        )
        editorView.highlight(
            CommonPatterns.stringLiteral(), context.resolveAttrColor(R.attr.quoteColor), true
        )
        editorView.highlight(
            CommonPatterns.charLiteral(), context.resolveAttrColor(R.attr.quoteColor), true
        )
        editorView.highlight(
            CommonPatterns.lineComment(), context.resolveAttrColor(R.attr.commentColor)
        )
        editorView.highlight(
            CommonPatterns.blockComment(), context.resolveAttrColor(R.attr.commentColor), multiline = true
        )
    }

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        val ctrlDown = event.isCtrlPressed
        val altDown = event.isAltPressed

        // Only Ctrl+Alt+O is consumed here. Ctrl+O without Alt, and every other key, falls through
        // to the parent handler.
        when(keyCode) {
            KeyEvent.KEYCODE_O -> {
                if (ctrlDown && altDown) {
                    Import()
                    return true
                }
            }
        }

        return super.onKey(view, keyCode, event)
    }

    @Action(order = 9, title = R.string.import_java_class, showAsAction = Action.ShowAsAction.NEVER)
    private fun Import() {
        ClassImporter(this).start()
    }

    @Action(order = 10, title = R.string.hierarchy, showAsAction = Action.ShowAsAction.NEVER)
    private fun Hierarchy() {
        // The field is read into a local so the null check and refresh act on one value. The first
        // call builds and initialises the window, and later calls refresh the existing one.
        val w = hierarchyWindow
        if (w == null) {
            hierarchyWindow = JavaHierarchyWindow(this)
            hierarchyWindow!!.init(context)
        } else {
            w.refresh()
        }
        // The !! holds because both branches leave the field set.
        hierarchyWindow!!.open()
    }

    override fun debug(): Boolean {
        val f = file
        if (f == null) {
            ThreadUtils.showMessage(context, "Open the file inside the app")
            return false
        }

        val console = context.getService(Console::class.java)
        // Starts javabuilder with -r plus -d and a port from DebugPort, then runs attach through
        // runInBackground rather than on the calling thread. The cast throws if init assigned a
        // debugger that is not a JavaDebugger.
        console.execute("javabuilder", "-r", "-d", DebugPort.get().toString(), f.path)
        ThreadUtils.runInBackground {
            (debugger as JavaDebugger).attach()
        }
        return true
    }

    override fun run(): Boolean {
        val f = file
        if (f == null) {
            ThreadUtils.showMessage(context, "Open the file inside the app")
            return false
        }

        val console = context.getService(Console::class.java)
        // This is the same command as debug but without -d and a port, so no debugger attaches.
        console.execute("javabuilder", "-r", f.path)
        return true
    }

}
