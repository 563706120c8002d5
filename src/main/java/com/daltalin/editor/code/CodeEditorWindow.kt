/*
 * Base editor window for source files that can be analysed, run, debugged and auto-completed. An
 * attached analyser pushes problem sets into onProblemsFound, which diffs them against the stored
 * list and updates the symbol gutter and the window icon. Run either asks for confirmation
 * (unsaved project files or an unsaved file) or runs at once; onConfirmed repeats the same run
 * path. Typed brackets and quotes get an automatic closer through onTextAdded and enclose.
 * Subclasses supply run and debug, which return false here.
 */
package com.daltalin.editor.code

import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.editor.LineNumbers
import com.daltalin.editor.SymbolView
import com.daltalin.editor.UndoManager
import com.daltalin.editor.util.IndentingEditorWindow
import com.daltalin.ide.Analyser
import com.daltalin.ide.Breakpoint
import com.daltalin.ide.Problem
import com.daltalin.ide.Project
import com.daltalin.lang.AutoCompletionEngine
import com.daltalin.lang.AutoCompletionMenu
import com.daltalin.lang.Completion
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.Debugger
import unnamed.ThreadUtils

open class CodeEditorWindow(uri: Uri) : IndentingEditorWindow(uri), Analyser.OnProblemsFoundListener, LineNumbers.OnLineLongClickListener, SymbolView.OnSymbolClickListener, ConfirmationDialog.OnConfirmedListener, AutoCompletionMenu.OnAutoCompletionSelectedListener {
    @Transient
    var debugger: Debugger? = null
    @Transient
    var analyser: Analyser? = null
        set(analyser) {
            field = analyser
            if (errorCheckingDisabled && analyser != null)
                analyser.detach()
            analyser?.addOnProblemsFoundListener(this)
            analyser?.start()
        }
    var autoCompletionDisabled = false
        set(disabled) {
            field = disabled
            engine?.let { if (disabled) it.unregisterListeners() else it.registerListeners() }
        }
    var errorCheckingDisabled = false
        set(e) {
            field = e

            // Removal uses the same icon, colour and problem that were used when adding, so each
            // gutter symbol is matched and removed before the list is cleared.
            if (e) {
                analyser?.detach()
                setIcon(R.drawable.ic_edit_black_24dp)
                problems.forEach { problem ->
                    val n = when (problem.type) {
                        Problem.Type.ERROR -> Color.RED
                        Problem.Type.WARNING -> -0x7400
                        Problem.Type.TODO -> Color.BLUE
                    }
                    symbolView.removeSymbol(R.drawable.ic_error_outline_24dp, n, problem)
                }
                problems.clear()
            } else {
                analyser?.attach()
            }
        }

    @Transient
    open var project: Project? = null
    open var isRunnable = false
    var isDebuggable = false
    @Transient
    open var engine: AutoCompletionEngine? = null
        set(e) {
            field = e

            e?.let {
                it.setSelectionListener(this)
                if (autoCompletionDisabled)
                    it.unregisterListeners()
            }
        }
    /**
     * Holds the most recently reported problems. It is not transient, so it survives
     * serialization, and init redraws the gutter from it.
     */
    private val problems = ArrayList<Problem>()
    private val breakpoints = ArrayList<Breakpoint>()

    @Action(id = R.id.action_debug, title = R.string.debug, showAsAction = Action.ShowAsAction.NEVER)
    @ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java"])
    private fun Debug() {
        debug()
    }

    @Action(id = R.id.action_run, icon = R.drawable.ic_play, title = R.string.run, order = 1, showAsAction = Action.ShowAsAction.ALWAYS, shortcut = 'r')
    @ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java", "com.qamar.ide.web", "com.qamar.editor.html"])
    private fun Run() {
        // Unsaved project files are checked before the file's own modified flag; a confirmed
        // dialog continues in onConfirmed.
        val dialog = ConfirmationDialog(context)
        dialog.setOnConfirmedListener(this)
        dialog.setPositiveButtonText("Yes")
        when {
            project?.hasUnsavedFiles() == true -> {
                dialog.setMessage("Project contains unsaved files.\nAre you sure you want to Continue.")
                dialog.open()
            }
            isModified -> {
                dialog.setMessage("File not saved.\nAre you sure you want to continue.")
                dialog.open()
            }
            else -> {
                // A project runs itself; a single file falls back to run()
                val success = project?.let { it.run(); true } ?: run()
                if (!success)
                    ThreadUtils.toast(context, "Couldn't run successfully")
            }
        }
    }

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (super.onKey(view, keyCode, event))
            return true

        val ctrlPressed = event.isCtrlPressed
        val action = event.action

        // Only key-down events are handled, and only Ctrl+R, which returns true; every other key
        // falls through as unhandled.
        if (action != KeyEvent.ACTION_DOWN) return false

        if (ctrlPressed) when (keyCode) {
            KeyEvent.KEYCODE_R -> Run()
            else -> return false
        } else return false

        return true
    }

    /**
     * cursorStart is the index of the character just typed. A quote gets no closer when the
     * character before it is the same quote: typing " after a" leaves a"" without adding a third
     * quote.
     */
    open fun enclose(cursorStart: Int) {
        val c = text[cursorStart]

        val closing: Char = when (c) {
            '(' -> ')'
            '{' -> '}'
            '[' -> ']'
            '"', '\'' -> when (if (cursorStart != 0) text[cursorStart - 1] else '\u0000') {
                c -> '\u0000'
                else -> c
            }
            else -> return
        }
        if (closing != '\u0000') {
            text.insert(cursorStart + 1, closing.toString())
            // Moves the cursor one character left, which puts it between the opener and the closer
            // once the insertion has pushed it past the closer.
            Selection.moveLeft(text, editorView.layout)
        }
    }

    override fun init() {
        super.init()

        val editor = editorView.editor
        editor.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val lineNumbers = editorView.lineNumbers
        lineNumbers.onLineLongClickListener = this
        lineNumbers.onSymbolClickListener = this

        // The action bar is changed on the UI thread; this hides Run and Debug when the subclass
        // has not enabled them.
        ThreadUtils.runOnUiThread {
            if (!isRunnable) actionBar.hideAction(R.id.action_run)
            if (!isDebuggable) actionBar.hideAction(R.id.action_debug)
        }

        val icon = if (problems.any { it.type == Problem.Type.ERROR }) R.drawable.ic_error_outline_24dp else
            R.drawable.ic_edit_black_24dp

        setIcon(icon)

        // Redraws symbols for the problems that survived serialization, because the gutter itself
        // is rebuilt.
        for (problem in problems) {
            val n = when (problem.type) {
                Problem.Type.ERROR -> Color.RED
                Problem.Type.WARNING -> -0x7400
                Problem.Type.TODO -> Color.BLUE
            }

            symbolView.addSymbol(R.drawable.ic_error_outline_24dp, n, problem, problem.line)
        }
    }

    /**
     * Diffs against the stored list using Problem equality. For an old set {A,B} and a new set
     * {B,C}, C is added, A is removed, B is left alone, and {B,C} becomes the stored list.
     */
    override fun onProblemsFound(problems: Collection<Problem>) {
        val icon = if (problems.any { it.type == Problem.Type.ERROR }) R.drawable.ic_error_outline_24dp else R.drawable.ic_edit_black_24dp

        setIcon(icon)

        val problemsToAdd = ArrayList<Problem>()
        problemsToAdd.addAll(problems)
        problemsToAdd.removeAll(this.problems)

        for (problem in problemsToAdd) {
            val n = when (problem.type) {
                Problem.Type.ERROR -> Color.RED
                Problem.Type.WARNING -> -0x7400
                Problem.Type.TODO -> Color.BLUE
            }

            symbolView.addSymbol(R.drawable.ic_error_outline_24dp, n, problem, problem.line)
        }

        val removedProblems = ArrayList<Problem>()
        removedProblems.addAll(this.problems)
        removedProblems.removeAll(problems)

        removedProblems.forEach { problem ->
            val n = when (problem.type) {
                Problem.Type.ERROR -> Color.RED
                Problem.Type.WARNING -> -0x7400
                Problem.Type.TODO -> Color.BLUE
            }

            symbolView.removeSymbol(R.drawable.ic_error_outline_24dp, n, problem)
        }

        this.problems.clear()
        this.problems.addAll(problems)
    }

    /**
     * Every problem symbol uses the error icon whatever its type, so clicking any problem marker
     * toasts the message of each problem on that line.
     */
    override fun onSymbolClick(view: SymbolView.SymbolImageView, line: Int) {
        if (view.icon != R.drawable.ic_error_outline_24dp) return

        view.symbols.map { it.getData() as Problem }.forEach {
            Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Text restored by undo is skipped so that no extra closer is inserted.
     */
    override fun onTextAdded(text: Editable, start: Int, addedText: Spanned) {
        super.onTextAdded(text, start, addedText)
        if (UndoManager.Companion.hasFullUndoSpan(addedText)) return
        val cursor = start + addedText.length
        // Re-indenting the line (a typed closer) moves the typed text, which then needs no closer.
        if (cursor > text.length || text[cursor - 1] != addedText[addedText.length - 1]) return
        enclose(cursor - 1)
    }

    /**
     * Toggles a breakpoint: a second long click on a line that already has the marker removes both
     * the marker and the project breakpoint. Nothing happens without a debugger, project and file.
     */
    override fun onLineLongClick(line: Int) {
        if (debugger != null && project != null && file != null) {
            val sym = SymbolView.Symbol(R.drawable.ic_breakpoint_24dp, Color.BLUE)

            if (symbolView.containsSymbol(sym, line)) {
                symbolView.removeSymbolFromLine(sym, line)
                project!!.removeBreakpoint(Breakpoint(file!!, line))
                return
            }

            project!!.addBreakpoint(Breakpoint(file!!, line))
            symbolView.addSymbol(sym, line)
        }
    }

    override fun onAutoCompletionSelected(comp: Completion) {

    }

    /**
     * Closing releases the project, the engine and the analyser; onDestroy repeats the same calls.
     */
    override fun onClose() {
        super.onClose()
        project?.close()
        engine?.close()
        analyser?.close()
    }

    /**
     * Runs the same path as Run without re-checking for unsaved files.
     */
    override fun onConfirmed() {
        val success = project?.let { it.run(); true } ?: run()
        if (!success) ThreadUtils.toast(context, "Couldn't run successfully")
    }

    /**
     * The icon is not restored with the rest of the state, so it is recomputed from the
     * deserialized problems.
     */
    override fun onDeserialize() {
        super.onDeserialize()
        val icon = if (problems.any { it.type == Problem.Type.ERROR }) R.drawable.ic_error_outline_24dp else
            R.drawable.ic_edit_black_24dp

        setIcon(icon)
    }

    override fun onDestroy() {
        super.onDestroy()
        project?.close()
        engine?.close()
        analyser?.close()
    }

    /**
     * With no project and no override, this false result makes Run show the "Couldn't run
     * successfully" toast.
     */
    open fun run(): Boolean {
        return false
    }

    open fun debug(): Boolean {
        return false
    }

    companion object {
        const val serialVersionUID = 3L
    }
}
