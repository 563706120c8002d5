/*
 * Runs an interactive shell in a bottom-docked window. open() or onVisible() calls initTerminal(),
 * which starts a ShellTermSession, writes setup commands to it and wraps it in a TerminalView that
 * becomes the window content. Toolbar actions send arrow keys, Ctrl and Tab to the view or the
 * session. A long click switches the action bar to mode 2 for Paste and Done, and a click returns
 * it to mode 1. The initialized flag gates open() and open(command), so open() does not show a
 * window whose terminal failed to start.
 */
package com.daltalin.terminal

import android.content.ClipboardManager
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.app.ui.Window
import com.daltalin.app.ui.WindowManager
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import java.io.IOException
import unnamed.ColorScheme
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.ShellTermSession
import unnamed.Terminals
import unnamed.ThreadUtils
import unnamed.TerminalCommandRunner

open class TerminalWindow : Window(), View.OnClickListener, View.OnLongClickListener, TermSession.OnProcessExitListener {

    companion object {
        const val serialVersionUID = 1L
    }

    /**
     * Transient fields are left out of serialization and come back as null or false, so the
     * terminal is rebuilt by the next open() or onVisible(); ps1 and keyboardEnabled are kept.
     */
    @Transient
    var terminalView: TerminalView? = null
        private set

    @Transient var session: ShellTermSession? = null

    @Transient private var displayMetrics: DisplayMetrics? = null

    /**
     * Becomes true only when initTerminal finishes without an IOException; open() uses it both to
     * decide whether to build and whether to show.
     */
    @Transient private var initialized: Boolean = false

    /**
     * Written into the shell as PS1 by each initTerminal, so a new value only applies from the
     * next start or restart().
     */
    private var ps1 = "$ "

    private var keyboardEnabled = true

    /**
     * KeyEvent(0, ...) is a key-down event; it goes straight to the view's onKeyDown, so the view
     * must already exist. ArrowLeft, ArrowRight and ArrowUp work the same way.
     */
    @com.daltalin.ui.Action(group = -2, icon = 2131230874, order = 4, showAsAction = Action.ShowAsAction.ALWAYS, title = 2131820609)
    private fun ArrowDown() {
        val event = KeyEvent(0, KeyEvent.KEYCODE_DPAD_DOWN)
        terminalView!!.onKeyDown(event.keyCode, event)
    }

    @com.daltalin.ui.Action(group = -2, icon = 2131230875, order = 5, showAsAction = Action.ShowAsAction.ALWAYS, title = 2131820631)
    private fun ArrowLeft() {
        val event = KeyEvent(0, KeyEvent.KEYCODE_DPAD_LEFT)
        terminalView!!.onKeyDown(event.keyCode, event)
    }

    @com.daltalin.ui.Action(group = -2, icon = 2131230876, order = 6, showAsAction = Action.ShowAsAction.ALWAYS, title = 2131820645)
    private fun ArrowRight() {
        val event = KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT)
        terminalView!!.onKeyDown(event.keyCode, event)
    }

    @com.daltalin.ui.Action(group = -2, icon = 2131230878, order = 3, showAsAction = Action.ShowAsAction.ALWAYS, title = 2131820660)
    private fun ArrowUp() {
        val event = KeyEvent(0, KeyEvent.KEYCODE_DPAD_UP)
        terminalView!!.onKeyDown(event.keyCode, event)
    }

    @com.daltalin.ui.Action(group = -2, order = 1, showAsAction = Action.ShowAsAction.ALWAYS, title = 2131820603)
    private fun Ctrl() {
        terminalView!!.pressCtrl()
    }

    /**
     * Leaves mode 2, the mode this action and Paste are declared for.
     */
    @com.daltalin.ui.Action(icon = 2131230853, mode = 2, order = 1, title = 2131820608)
    private fun Done() {
        actionBar.mode = 1
    }

    @com.daltalin.ui.Action(id = R.id.nmt, icon = 2131230831, order = 1, title = 2131820635)
    private fun NewTerminal() {
        // Builds a separate window with its own session; its open() creates the terminal before
        // showing it.
        val wm = TerminalWindow()
        wm.init(context)
        wm.open()
    }

    @com.daltalin.ui.Action(icon = 2131230848, mode = 2, order = 2, title = 2131820638)
    private fun Paste() {
        val cb = context.getSystemService("clipboard") as ClipboardManager
        val c = cb.primaryClip
        // Only a clip with exactly one item is pasted, with line breaks turned into spaces so
        // multi-line text arrives as one line; in every case the action bar returns to mode 1.
        if (c != null) {
            if (c.itemCount == 1) {
                write(c.getItemAt(0).coerceToText(context).toString().replace("\n", " "))
            }
            Done()
        } else {
            Done()
        }
    }

    @com.daltalin.ui.Action(id = R.id.tit, icon = 2131230898, order = 2, title = 2131820644)
    private fun Restart() {
        val dialog = ConfirmationDialog(context)
        dialog.message = "Are you sure you want to restart the terminal"
        dialog.setOnConfirmedListener { restart() }
        dialog.open()
    }

    /**
     * Writes the tab straight to the session instead of through the view as the arrow actions do.
     */
    @com.daltalin.ui.Action(group = -2, icon = 2131230879, order = 2, showAsAction = Action.ShowAsAction.ALWAYS, title = 2131820657)
    private fun Tab() {
        session!!.write("\t")
    }

    /**
     * Every close request, programmatic ones included, goes through the dialog; the window closes
     * only on confirmation.
     */
    override fun close() {
        val dialog = ConfirmationDialog(context)
        dialog.message = "Are you sure you want to close the terminal."
        dialog.setOnConfirmedListener { super.close() }
        dialog.open()
    }

    override fun getPreferredSlot(): WindowManager.SlotId = WindowManager.SlotId.SLOT_BOTTOM

    override fun init() {
        title = "Terminal"
        // initTerminal() hands these metrics to TerminalView; until init() runs they are null.
        displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService("window") as android.view.WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Any result other than 0 shows a warning; the terminal still starts either way.
        context.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE") { result ->
            if (result != 0) {
                ThreadUtils.showMessage(context, "You can't access your files without granting this app the permission to access files")
            }
        }
    }

    open fun initTerminal() {
        try {
            val session = ShellTermSession("", AppContext.environment)
            this.session = session
            // The exit listener must be set before any input is written so that onProcessExit can
            // turn off the progress bar started below. The late exit of a session that restart()
            // replaced is ignored, so it does not turn off the bar of the new one.
            session.setProcessExitListener(object : TermSession.OnProcessExitListener {
                override fun onProcessExit() {
                    if (this@TerminalWindow.session === session) this@TerminalWindow.onProcessExit()
                }
            })
            // Sets the prompt, loads the environment and starts in the home directory
            session.write("PS1='$ps1'\rsource \${QAMAR_HOME}/etc/environment\rcd \$HOME\rclear\r")
            enableProgressBar(true)
            terminalView = TerminalView(context, session, displayMetrics)
            terminalView!!.setKeyboardEnabled(keyboardEnabled)
            terminalView!!.setOnClickListener(this)
            terminalView!!.setOnLongClickListener(this)
            // Each call builds a fresh view and replaces the content, so restart() swaps the view
            // as well.
            content = terminalView!!
            Terminals.register(context, this)
            initialized = true
        } catch (e: IOException) {
            e.printStackTrace()
            ThreadUtils.showMessage(context, "The terminal could not be started")
        }
    }

    /**
     * A click only matters while long-click mode 2 is active, and ends it.
     */
    override fun onClick(view: View) {
        if (actionBar.mode == 2) {
            actionBar.mode = 1
        }
    }

    /**
     * Clears initialized so a later open() builds a new terminal; the session must exist here.
     */
    override fun onClose() {
        this.session!!.finish()
        initialized = false
    }

    override fun onDestroy() {
        try {
            session!!.finish()
            initialized = true
        } catch (e: Exception) {
            return
        }

    }

    override fun onLongClick(view: View): Boolean {
        actionBar.mode = 2
        return true
    }

    override fun onPause() {
        if (terminalView != null) {
            terminalView!!.onPause()
        }
    }

    override fun onProcessExit() {
        enableProgressBar(false)
    }

    override fun onResume() {
        if (terminalView != null) {
            terminalView!!.onResume()
        }
    }

    /**
     * The view may still be missing if the window became visible without open(). If initTerminal
     * failed, no view takes focus.
     */
    override fun onVisible() {
        super.onVisible()
        if (terminalView == null) {
            initTerminal()
        }

        terminalView?.requestFocus()
    }

    override fun open() {
        if (!initialized) {
            initTerminal()
        }
        // Second check catches a failed initTerminal; super.open() then never runs.
        if (!initialized) {
            return
        }
        super.open()
    }

    /**
     * A failure to finish the old session, including a missing one, is printed and ignored; a new
     * session and view are built regardless.
     */
    fun restart() {
        try {
            this.session!!.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        initTerminal()
    }

    fun setColorScheme(foreground: Int, background: Int) {
        terminalView!!.setColorScheme(ColorScheme(foreground, background))
    }

    fun setKeyboardEnabled(keyboardEnabled: Boolean) {
        this.keyboardEnabled = keyboardEnabled
        terminalView?.setKeyboardEnabled(keyboardEnabled)
    }

    fun setPS1(ps1: String) {
        this.ps1 = ps1
    }

    /**
     * Sizes 10 to 20 are accepted, 13 by default; the size goes only to the current view and is
     * not stored for a view built later.
     */
    @PossibleIntegers(possibleIntegers = [10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20])
    @PreferenceOption(defaultInteger = 13, path = "Terminal")
    open fun setTextSize(textSize: Int) {
        terminalView?.setTextSize(textSize)
    }

    fun write(command: String) {
        // Posts TerminalCommandRunner to the view's queue with a 500 ms delay instead of writing
        // at once; this throws if no view was built.
        terminalView!!.postDelayed(TerminalCommandRunner(this, command), 500)
    }

    /**
     * open() builds the terminal first when needed; the command is written only if that succeeded.
     */
    fun open(command: String) {
        open()
        if (initialized) {
            write(command)
        }
    }
}
