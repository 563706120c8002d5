/*
 * Searches the editor's text for a typed pattern and selects the next or previous match, wrapping
 * at either end. Each button press builds a fresh Matcher from the pattern field and the regex
 * checkbox. matchStart and matchEnd keep the selected match between presses, and -1 in matchStart
 * means no match yet. A successful search sets both fields before selecting the range.
 */
package com.daltalin.editor

import android.content.Context
import android.text.Selection
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import com.qamar.editor.cpp.R
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import unnamed.CloseFindBarListener
import unnamed.NextFindListener
import unnamed.PreviousFindListener
import unnamed.seekMatcherBefore

class FindBar(context: Context, window: EditorWindow) : FrameLayout(context) {
    val editorView: EditorView
    val patternField: EditText
    val regexCheckBox: CheckBox
    var matchStart = -1
    var matchEnd = -1

    init {
        editorView = window.editorView

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.findbar, this)

        patternField = findViewById(R.id.pattern)
        regexCheckBox = findViewById(R.id.regex_option)
        findViewById<ImageButton>(R.id.previous_button).setOnClickListener(PreviousFindListener(this))

        findViewById<ImageButton>(R.id.next_button).setOnClickListener(NextFindListener(this))

        findViewById<ImageButton>(R.id.close_button).setOnClickListener(CloseFindBarListener(window))
    }

    /**
     * Returns null after a toast when the pattern is empty or fails to compile, so callers skip
     * the search.
     */
    private fun getMatcher(): Matcher? {
        val pattern = patternField.text.toString()
        if (pattern.isEmpty()) {
            Toast.makeText(context, "Enter a pattern first", Toast.LENGTH_LONG)
                .show()
            return null
        }
        // Plain-text searches are quoted and case-insensitive
        val adjustedPattern = if (regexCheckBox.isChecked) pattern else "(?i)" + Pattern.quote(pattern)
        val patternObject: Pattern = try {
            Pattern.compile(adjustedPattern)
        }
        catch (err: PatternSyntaxException) {
            Toast.makeText(context, err.message, Toast.LENGTH_LONG).show()
            return null
        }
        return patternObject.matcher(editorView.text)
    }

    fun findNext() {
        editorView.requestFocus()
        val text = editorView.text
        val matcher = getMatcher()
        if (matcher != null) {
            if (matchStart == -1) {
                // Matcher.find(int) resets the matcher and scans from the given offset, here the
                // top of the text.
                if (matcher.find(0)) {
                    matchStart = matcher.start()
                }
                else {
                    Toast.makeText(context, "No match found.", Toast.LENGTH_LONG)
                        .show()
                    return
                }
            }
            else {
                // Continues from the end of the current match, one further after an empty match
                // so that it is not found again; when nothing is found, the state resets and the
                // search wraps to the start.
                val searchFrom = if (matchEnd == matchStart) matchEnd + 1 else matchEnd
                // Matcher.find(int) throws IndexOutOfBoundsException for an offset past the text
                // length, which can happen when an empty match sits at the very end.
                val hasMatch = searchFrom <= text.length && matcher.find(searchFrom)
                matchStart = if (hasMatch) matcher.start() else -1
                if (matchStart == -1) {
                    // Wrap around to the start of the text
                    findNext()
                    return
                }
            }
            matchEnd = matcher.end()
            Selection.setSelection(text, matchStart, matchEnd)
        }
    }

    fun findPrevious() {
        editorView.requestFocus()
        val text = editorView.text
        val matcher = getMatcher()
        if (matcher != null) {
            // A match at offset 0 has no earlier match, so it wraps like the no-match case and
            // seeks from the last character of the text.
            if (matchStart == -1 || matchStart == 0) {
                seekMatcherBefore(text.length - 1, matcher)
                try {
                    // Matcher.start() throws IllegalStateException when the matcher holds no
                    // successful match, which is how a failed seek shows up here.
                    matchStart = matcher.start()
                }
                catch (err: IllegalStateException) {
                    Toast.makeText(context, "No match found.", Toast.LENGTH_LONG)
                        .show()
                    return
                }
            } else {
                seekMatcherBefore(matchStart, matcher)
                try {
                    matchStart = matcher.start()
                }
                catch (err: IllegalStateException) {
                    // Wrap around to the end of the text
                    matchStart = -1
                    // With matchStart -1 the recursive call seeks from the end, so it recurses at
                    // most once.
                    findPrevious()
                    return
                }
            }


            matchEnd = matcher.end()
            Selection.setSelection(text, matchStart, matchEnd)
        }
    }
}
