package com.daltalin.console

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView

import com.daltalin.app.core.AppContext

import unnamed.AfterOutputTask
import unnamed.LineOffsetsKt

/**
 * The console.
 */
open class ConsoleView(context: AppContext) : ScrollView(context), TextWatcher, InputFilter, View.OnKeyListener {

	private val editText: EditText

	var onInputEnteredListener: OnInputEnteredListener? = null
	private var mInputStart = 0
	/**
	 * Turns on or off the history. By default history is disabled.
	 */
	var historyEnabled = false
	private val mHistory = ArrayList<CharSequence>()
	private var historyPos = -1
	private var textBeforeHistory: CharSequence? = null
	var writingOutput = false
	private var mChangeStart = -1
	private var mChangeEnd = -1

	init {
		// Make the editor fill the whole view
		isFillViewport = true

		// Editor

		editText = EditText(context).also {
			it.gravity = Gravity.TOP
			it.addTextChangedListener(this)
			it.filters = arrayOf<InputFilter>(this)
			it.setOnKeyListener(this)
			it.background = null
			it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
			it.setHorizontallyScrolling(false)
			addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		}
	}

	open fun clear() {
		editText.setText("")
		mInputStart = 0
	}

	override fun afterTextChanged(s: Editable) {
		// Get the changed text
		val changeStart = mChangeStart
		val changeEnd = mChangeEnd
		mChangeStart = -1
		mChangeEnd = -1

		// Check if the text has changed
		if (changeStart == changeEnd) return

		// Get the input text
		if (changeEnd < mInputStart) return
		// Only text from the input start up to the end of the last change is scanned, so earlier
		// output is never sent to the listener.
		val input = s.subSequence(mInputStart, changeEnd)

		// Send all completed input to the input listener
		var newlinePos = input.indexOf('\n')
		var inputStart = 0
		val inputBase = mInputStart
		while (newlinePos != -1) {
			val part = input.subSequence(inputStart, newlinePos)

			// Notify the listener
			onInputEnteredListener?.onInputEntered(part)

			// Append to the history
			if (historyEnabled && !part.isBlank()) {
				// Newest entry goes first, so history position 0 is always the most recent line.
				mHistory.add(0, part)
				historyPos = -1
				textBeforeHistory = null
			}

			// Find the next part
			inputStart = newlinePos + 1
			// Everything up to and including this newline now counts as sent, so later edits
			// cannot change a line already delivered.
			if (mInputStart < inputBase + inputStart) mInputStart = inputBase + inputStart

			// Look for the next newline
			newlinePos = input.indexOf('\n', inputStart)
		}

		// Trim output if there is too much of it
		if (input.contains('\n')) {
			trimOutput()
		}
	}

	fun append(text: CharSequence) {
		editText.append(text)
	}

	fun writeOutput(output: CharSequence) {
		// The watcher is removed while output is written so that output is never taken for user
		// input; writingOutput lets the filter pass the text.
		editText.removeTextChangedListener(this)
		writingOutput = true
		append(output)
		writingOutput = false
		// After output the input area starts at the new end, so everything written so far becomes
		// read-only.
		mInputStart = length
		setCursor(length)
		editText.addTextChangedListener(this)
		post(AfterOutputTask(this))
	}

	fun showHistory() {
		if (!historyEnabled) return
		try {
			// Memorize the current unfinished input
			if (textBeforeHistory == null) textBeforeHistory = getText().subSequence(mInputStart, length)

			// Show the selected history
			val charSequence = if (historyPos > -1) mHistory[historyPos] else textBeforeHistory ?: ""
			getText().replace(mInputStart, length, charSequence)
		} catch (ignore: Exception) {
			ignore.printStackTrace()
		}
	}

	fun trimOutput() {
		// Once the text reaches 300 lines the first 100 are dropped, so a 300-line buffer shrinks
		// to 200.
		if (LineOffsetsKt.lineCount(getText()) >= 300) {
			val end = LineOffsetsKt.getLineStart(getText(), 100)
			getText().delete(0, end)
		}
	}

	override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
		val prevent by lazy { dest.subSequence(dstart, dend) }
		// With no listener and no output being written the console is read-only; returning the
		// replaced text keeps the buffer unchanged.
		if (onInputEnteredListener != null || writingOutput) { // A listener is set or output is being written, let's filter
			if (dstart >= mInputStart) { // The text was entered in the input area
				if (source.contains('\n')) { // The text contains a newline
					// A newline typed in the middle of the input is dropped and a newline is
					// appended at the end instead, so the whole input line is sent.
					if (dend < length) { // Not at the end of the editor, add a newline at the end instead
						append("\n")
						return prevent
					}
				}
			} else { // Entered in output area, intercept
				return prevent
			}
		} else { // No listener and no output being written, block the edit
			return prevent
		}
		return null
	}

	val cursor: Int
		get() = Selection.getSelectionStart(getText())

	val length: Int
		get() = editText.length()

	fun getText(): Editable {
		return editText.text
	}

	override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
		// With no listener every key is consumed, which keeps the console read-only.
		if (onInputEnteredListener == null) return true
		val cursor = cursor
		if (cursor < mInputStart) return false
		val action = event.action
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && action == KeyEvent.ACTION_DOWN) {
			historyNext()
			showHistory()
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && action == KeyEvent.ACTION_DOWN) {
			historyPrevious()
			showHistory()
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && cursor == mInputStart) {
			return true
		} else {
			return false
		}
		return true
	}

	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		mChangeStart = start
		// Stores the changed range for afterTextChanged; start + count is the end of the inserted
		// text.
		mChangeEnd = start + count
	}

	fun setCursor(position: Int) {
		Selection.setSelection(getText(), position)
	}

	fun setTextSize(size: Float) {
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
	}

	fun historyPrevious() {
		// Never moves below -1, the position for the saved unfinished input.
		if (historyPos > -1) historyPos--
	}

	fun historyNext() {
		// Never moves past the oldest entry.
		if (historyPos + 1 >= mHistory.size) return
		historyPos++
	}

	override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

	interface OnInputEnteredListener {
		fun onInputEntered(text: CharSequence)
	}
}
