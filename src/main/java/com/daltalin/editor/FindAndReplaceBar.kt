/*
 * Searches the editor's text for a typed pattern, selects the next or previous match, and replaces
 * the selected match, with a second replace press undoing it. Every button press builds a fresh
 * Matcher from the pattern field and the regex checkbox. matchStart, matchEnd, originalText and
 * replaced carry the match and replacement state between presses. Both find methods clear
 * replaced, so undo works only until the next search.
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
import unnamed.CloseReplaceBarListener
import unnamed.NextMatchListener
import unnamed.PreviousMatchListener
import unnamed.ReplaceListener
import unnamed.seekMatcherBefore

class FindAndReplaceBar(context: Context, window: EditorWindow) : FrameLayout(context) {
    val editorView: EditorView
    val patternField: EditText
    val replacementField: EditText
    val regexCheckBox: CheckBox
    /**
     * Start of the selected match, or -1 when there is none, which makes the next search start at
     * an end of the text.
     */
    var matchStart = -1
    var matchEnd = -1
    var originalText: String? = null
    /**
     * True while matchStart..matchEnd holds the replacement; replace then restores originalText
     * instead of replacing again.
     */
    var replaced = false

    init {
        editorView = window.editorView

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.findandreplacebar, this)

        patternField = findViewById(R.id.pattern)
        replacementField = findViewById(R.id.replacement)

        regexCheckBox = findViewById(R.id.regex_option)
        findViewById<ImageButton>(R.id.previous_button).setOnClickListener(PreviousMatchListener(this))

        findViewById<ImageButton>(R.id.next_button).setOnClickListener(NextMatchListener(this))

        findViewById<ImageButton>(R.id.close_button).setOnClickListener(CloseReplaceBarListener(window))

        findViewById<ImageButton>(R.id.replace_button).setOnClickListener(ReplaceListener(this))
    }

    /**
     * Shows a toast and returns null when the pattern is empty or fails to compile; callers then
     * do nothing.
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
                // Searching from matchEnd skips the current match. A zero-length match moves one
                // offset further so that it is not found again at the same offset.
                val searchFrom = if (!replaced && matchEnd == matchStart) matchEnd + 1 else matchEnd
                // Matcher.find(int) throws IndexOutOfBoundsException past the text length, which
                // this check avoids after an empty match at the very end.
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

            replaced = false
        }
    }

    fun findPrevious() {
        editorView.requestFocus()
        val text = editorView.text
        val matcher = getMatcher()
        if (matcher != null) {
            if (matchStart == -1 || matchStart == 0) {
                // A match at offset 0 has nothing before it, so it is treated like no match and
                // the search wraps to the end.
                seekMatcherBefore(text.length - 1, matcher)
                try {
                    // Matcher.start() throws IllegalStateException when the matcher holds no
                    // successful match; this marks a failed seek.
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
                    findPrevious()
                    return
                }
            }

            matchEnd = matcher.end()
            Selection.setSelection(text, matchStart, matchEnd)

            replaced = false
        }
    }

    fun replace() {
        if (matchStart == -1) {
            Toast.makeText(context, "Find a match first", Toast.LENGTH_LONG)
                .show()
            return
        }
        val text = editorView.text
        // The text may have shrunk since the match was found, so a stale range is dropped rather
        // than used.
        if (matchEnd > text.length) {
            matchStart = -1
            replaced = false
            Toast.makeText(context, "Find a match first", Toast.LENGTH_LONG)
                .show()
            return
        }
        if (!replaced) {
            val replacement = replacementField.text.toString()
            originalText = text.subSequence(matchStart, matchEnd).toString()
            // The replacement is inserted literally over the stored range: replacing "cat" at 4..7
            // with "dog!" sets matchEnd to 8, and undoing it sets matchEnd back to 7.
            text.replace(matchStart, matchEnd, replacement)
            matchEnd = matchStart + replacement.length
            replaced = true
        }
        else {
            // A second press undoes the last replacement
            text.replace(matchStart, matchEnd, originalText!!)
            matchEnd = matchStart + originalText!!.length
            originalText = null
            replaced = false
        }
    }
}
