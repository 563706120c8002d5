package com.daltalin.console

import android.content.Context
import android.util.DisplayMetrics

import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.app.ui.Window
import com.daltalin.app.ui.WindowManager
import com.daltalin.terminal.TermSession
import com.daltalin.terminal.TerminalView
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R

import java.io.File
import java.io.IOException

import unnamed.ColorScheme
import unnamed.PossibleIntegers
import unnamed.PreferenceBinder
import unnamed.PreferenceOption
import unnamed.ShellTermSession
import unnamed.ThreadUtils

open class ConsoleWindow : Window(), TermSession.OnProcessExitListener {

	private var dir: File? = null
	/**
	 * The command to run.
	 */
	private var command: Array<out String>? = null
	/**
	 * Returns the terminal view used by the window.
	 */
	@Transient
	private var terminalView: TerminalView? = null
	@Transient
	private var session: ShellTermSession? = null
	@Transient
	private var displayMetrics: DisplayMetrics? = null
	/**
	 * Returns true if the console is executing a command.
	 */
	@Transient
	private var isRunning = false

	@Action(title = R.string.restart, icon = R.drawable.ic_restart)
	private fun Restart() {
		command?.let { command ->
			execute(dir, *command)
		}
	}

	@Action(title = R.string.stop, icon = R.drawable.ic_stop)
	private fun Stop() {
		if (!isRunning) {
			ThreadUtils.showMessage(context, "The console is not running")
		} else {
			session!!.terminate()
		}
	}

	override fun close() {
		val dialog = ConfirmationDialog(context)
		dialog.setMessage("Are you sure you want to close the console.")
		// The window closes only after the user confirms.
		dialog.setOnConfirmedListener { super@ConsoleWindow.close() }
		dialog.open()
	}

	/**
	 * Executes a command in a new console.
	 * @param command the command
	 */
	fun execute(vararg command: String) {
		execute(null, *command)
	}

	override fun getPreferredSlot(): WindowManager.SlotId {
		return WindowManager.SlotId.SLOT_BOTTOM
	}

	override fun init() {
		setTitle("Console")
		// These metrics are passed to every TerminalView created in execute, so init must run
		// before execute.
		displayMetrics = DisplayMetrics()
		(context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager)
			.defaultDisplay
			.getMetrics(displayMetrics)
	}

	override fun onClose() {
		session?.finish()
	}

	override fun onDestroy() {
		try {
			// The session is null if no command ever ran; the resulting exception is caught and
			// printed.
			session!!.finish()
		} catch (ignore: Exception) {
			ignore.printStackTrace()
		}
	}

	override fun onPause() {
		terminalView?.onPause()
	}

	override fun onProcessExit() {
		enableProgressBar(false)
		isRunning = false
	}

	override fun onResume() {
		terminalView?.onResume()
	}

	override fun onVisible() {
		super.onVisible()
		terminalView?.requestFocus()
	}

	@PossibleIntegers(possibleIntegers = [10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30])
	@PreferenceOption(defaultInteger = 15, path = "Console")
	fun setTextSize(size: Int) {
		terminalView?.setTextSize(size)
	}

	/**
	 * Executes a command at the specified location.
	 * @param dir the directory to run the command in
	 * @param command the command
	 */
	fun execute(dir: File?, vararg command: String) {
		// A running command is stopped before a new session takes its place; its late exit is
		// ignored by the listener below, which acts only for the current session.
		if (isRunning) { // Stop the running command
			session?.terminate()
		}
		try {
			// Prepare the terminal emulator
			val session = ShellTermSession("", AppContext.environment)
			this.session = session
			session.setProcessExitListener(object : TermSession.OnProcessExitListener {
				override fun onProcessExit() {
					if (this@ConsoleWindow.session === session) this@ConsoleWindow.onProcessExit()
				}
			})

			// Prepare command
			val builder = StringBuilder()
			if (dir != null) {
				// Every argument is single-quoted, so spaces and shell characters in the path or
				// command reach consolerun as literal text.
				builder.append(shellQuote(dir.path))
			} else {
				builder.append(shellQuote(AppContext.userHome))
			}
			builder.append(' ')
			for (c in command) {
				builder.append(shellQuote(c))
				builder.append(' ')
			}
			// Removes the trailing space left by the loop; the directory is always appended first,
			// so the builder is never empty here.
			builder.deleteCharAt(builder.length - 1)
			// exec replaces the shell with consolerun, so the session's process ends when the
			// command ends.
			session.write("exec consolerun $builder" + '\r')
			enableProgressBar(true)

			// Prepare view
			terminalView = TerminalView(context, session, displayMetrics).also {
				val colorOnBackground = ThreadUtils.resolveColor(context, R.attr.colorOnBackground)
				val colorBackground = ThreadUtils.resolveColor(context, android.R.attr.colorBackground)
				it.setColorScheme(ColorScheme(colorOnBackground, colorBackground))
			}
			setContent(terminalView!!)

			// Update preferences
			PreferenceBinder.bind(context, this)
			// These fields are set only after the session and view are ready; on an IOException
			// the previous command stays available for Restart.
			isRunning = true
			this.dir = dir
			this.command = command
		} catch (ignore: IOException) {
			ignore.printStackTrace()
		}

	}

	private fun shellQuote(value: String): String {
		// Each embedded quote closes the quoted string, adds an escaped quote and opens it again,
		// so "it's" becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'"
	}

	companion object {
		const val serialVersionUID = 1L
	}
}
