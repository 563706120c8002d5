/*
 * Provides an interactive JavaScript prompt. Each entered line is evaluated in the console
 * window's current browser view, and the outcome is appended after a prompt. Results follow a gray
 * " < ", errors are shown in red, and a blue " > " prompt is written after each outcome.
 */
package com.daltalin.jsconsole

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.daltalin.browser.BrowserView
import com.daltalin.console.ConsoleView

import unnamed.SpanUtils

public class JSShellView(public val window: JSConsoleWindow) : ConsoleView(window.context), ConsoleView.OnInputEnteredListener {

    companion object {
        /**
         * A new SpannableString is built on each call because spans belong to one instance.
         */
        private fun getPrompt(): SpannableString {
            val spannedString = SpannableString(" > ")
            spannedString.setSpan(ForegroundColorSpan(Color.BLUE), 0, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannedString.setSpan(StyleSpan(Typeface.BOLD), 0, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannedString
        }

        private fun getResultPrompt(): SpannableString {
            val spannedString = SpannableString(" < ")
            spannedString.setSpan(ForegroundColorSpan(Color.GRAY), 0, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannedString.setSpan(StyleSpan(Typeface.BOLD), 0, spannedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannedString
        }
    }

    init {
        onInputEnteredListener = this
        historyEnabled = true
        writeOutput(JSShellView.getPrompt())
    }

    override fun onInputEntered(input: CharSequence) {
        // Blank input is not evaluated, and the prompt is simply written again.
        if (input.isBlank()) {
            writeOutput(getPrompt())
            return
        }
        val browserView = getBrowserView()
        // The length is recorded before evaluation so the callback can tell whether anything was
        // written in the meantime.
        val previousLength = length
        browserView.evaluateScript(input.toString()) { data, b ->
            if (previousLength != length) writeOutput("\n")
            // When the flag is true, data is shown in red with no result prompt.
            if (b) {
                val spannableString = SpannableString(data)
                SpanUtils.spanAll(spannableString, ForegroundColorSpan(Color.RED), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                writeOutput(spannableString)
                writeOutput("\n")
            } else {
                writeOutput(JSShellView.getResultPrompt())
                writeOutput(data)
                writeOutput("\n")
            }
            writeOutput(JSShellView.getPrompt())
        }
    }

    private fun getBrowserView(): BrowserView {
        return window.getBrowserView()
    }

    /**
     * Writes the prompt again so a cleared shell still accepts input.
     */
    override fun clear() {
        super.clear()
        writeOutput(getPrompt())
    }

}
