/*
 * Inflates the editor layout and ties its EditText, gutter and line anchor to a HighlightManager
 * and an UndoManager. Every edit passes through TextDispatcher, which records what each
 * TextWatcher callback removed and added. After the change it updates the gutter, then the
 * removed, added and changed listeners, then asks the highlighter to refresh, and while listeners
 * are frozen those events are queued and replayed on unfreeze. Highlighting rules are collected in
 * two collections that the highlighter reads through the getters. load and save move the text
 * between a file or content uri and the editor.
 */
package com.daltalin.editor

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.Layout
import android.text.Selection
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.qamar.editor.cpp.R
import java.io.File
import unnamed.EndpointPair
import unnamed.Highlight
import unnamed.HighlightManager
import unnamed.RegexRule
import unnamed.asPattern

/**
 * The editor widget: an [EditText] with a line-number and symbol gutter, an undo history, a
 * background syntax highlighter and listeners for what is added to and removed from the text.
 */
class EditorView(context: Context) : FrameLayout(context) {

    interface OnTextChangedListener {
        fun onTextChanged(text: Editable)
    }

    interface OnTextAddedListener {
        fun onTextAdded(text: Editable, position: Int, addedText: Spanned)
    }

    interface OnTextRemovedListener {
        fun onTextRemoved(text: Editable, position: Int, removedText: Spanned)
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged(start: Int, end: Int)
    }

    val editor: EditText
    val lineNumbers: LineNumbers
    private val anchor: View
    private var uri: Uri? = null
    private var currentUndoManager: UndoManager
    private val highlighter: HighlightManager
    private val highlights = ArrayList<Highlight>()
    /**
     * Insertion-ordered, so rules keep the order in which they were added, each with the delimiter
     * pair that bounds it.
     */
    private val delimitedHighlights = LinkedHashMap<Highlight, EndpointPair>()

    private val textChangedListeners = ArrayList<OnTextChangedListener>()
    private val textAddedListeners = ArrayList<OnTextAddedListener>()
    private val textRemovedListeners = ArrayList<OnTextRemovedListener>()
    private val selectionChangedListeners = ArrayList<OnSelectionChangedListener>()
    private val keyListeners = ArrayList<View.OnKeyListener>()

    private var freezeTextListeners = false
    /**
     * Events queued while frozen, run in recorded order by setFreezeTextListeners(false).
     */
    private val frozenEvents = ArrayList<() -> Unit>()

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_view, this)
        // The !! fails at construction if the layout lacks any of these ids.
        editor = findViewById<EditText>(R.id.editor)!!
        lineNumbers = findViewById<LineNumbers>(R.id.line_numbers)!!
        anchor = findViewById<View>(R.id.line_anchor)!!
        // Both children get a reference back to this view before anything else uses them.
        editor.setEditorView(this)
        lineNumbers.setEditorView(this)
        highlighter = HighlightManager(this)
        editor.addTextChangedListener(TextDispatcher())
        // any() stops at the first listener that returns true, and that result consumes the key.
        // With no listeners, or none returning true, the EditText handles the key normally.
        editor.setOnKeyListener { v, keyCode, event -> keyListeners.any { it.onKey(v, keyCode, event) } }
        currentUndoManager = UndoManager(this)
    }

    val text: Editable
        get() = editor.text!!

    val layout: Layout?
        get() = editor.layout

    val undoManager: UndoManager
        get() = currentUndoManager

    fun getHighlighter() = highlighter

    fun getHighlights(): List<Highlight> = highlights

    fun getDelimitedHighlights(): Map<Highlight, EndpointPair> = delimitedHighlights

    /** Puts a stored history (from a restored window) in place of the current one. */
    fun setUndoManager(undoManager: UndoManager) {
        // Without this check the active history would be invalidated and then set again.
        if (undoManager === currentUndoManager) return
        currentUndoManager.invalidate()
        currentUndoManager = undoManager
        undoManager.setEditorView(this)
    }

    fun attachUndoManager(undoManager: UndoManager) {
        editor.addTextChangedListener(undoManager)
    }

    fun detachUndoManager(undoManager: UndoManager) {
        editor.removeTextChangedListener(undoManager)
    }

    /**
     * While frozen, the text events are held back and passed on when unfrozen, so listeners see
     * a change that undo or redo makes as a whole, still marked as such.
     */
    fun setFreezeTextListeners(freeze: Boolean) {
        freezeTextListeners = freeze
        if (!freeze) {
            // The queue is copied and cleared before replay, so an event that freezes again and
            // queues more during replay doesn't change the list being iterated.
            val events = ArrayList(frozenEvents)
            frozenEvents.clear()
            events.forEach { it() }
        }
    }

    fun undo() = currentUndoManager.undo()

    fun redo() = currentUndoManager.redo()

    /** Puts the text in place of the selection, or at the cursor. */
    fun insertText(text: CharSequence) {
        val editable = this.text
        // Selection ends may come in either order, or be -1 when there is no selection. Selecting
        // from 10 back to 4 replaces 4 to 10. With both at -1, start is 0 and the end is raised to
        // 0, so the text goes in at the start.
        val start = Math.max(0, Math.min(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable)))
        val end = Math.max(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable))
        editable.replace(start, Math.max(start, end), text)
    }

    fun insert(text: CharSequence) = insertText(text)

    fun setText(text: String) {
        editor.setText(text)
    }

    fun setUri(uri: Uri) {
        this.uri = uri
    }

    /**
     * Reads the text behind the uri; the load starts a fresh undo history. A file that does not
     * exist yet loads empty, so Save creates it; any other failed read leaves the view unbound,
     * so Save can't write over the unread text.
     */
    fun load(uri: Uri) {
        val text = try {
            // file uris are read straight from disk, and any other scheme goes through the
            // ContentResolver.
            if (uri.scheme == "file") File(uri.path!!).readText()
            else context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            // This return leaves load without touching the uri or the text, for any failure other
            // than a missing file.
            if (uri.scheme == "file" && !File(uri.path!!).exists()) "" else return
        }
        // clear() follows setText so that whatever the replacement recorded as an edit is dropped
        // as well.
        setUri(uri)
        setText(text)
        currentUndoManager.clear()
    }

    /** Writes the text back to the uri; false when that fails. */
    fun save(): Boolean {
        // Without a uri from load or setUri, nothing is written and the result is false.
        val uri = uri ?: return false
        return try {
            if (uri.scheme == "file") File(uri.path!!).writeText(text.toString())
            else context.contentResolver.openOutputStream(uri, "wt")!!.use { it.writer().apply { write(text.toString()); flush() } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun close() {
        highlighter.release()
    }

    fun setTextSize(size: Int) {
        // The gutter uses the same sp size so its numbers stay level with the text lines.
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
        lineNumbers.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun enableHighlighting() = highlighter.enable()

    fun disableHighlighting() = highlighter.disable()

    // The highlighter asks from its threads, while the UI thread may drop the layout: read it once.
    private fun visibleLine(layout: Layout, bottom: Boolean): Int =
        layout.getLineForVertical(editor.scrollY + if (bottom) Math.max(editor.height, 1) else 0)

    fun getFirstVisibleLineStart(): Int {
        // There is no layout before the first measure, so the visible range falls back to the
        // whole text: 0 here, and its length in getLastVisibleLineEnd.
        val layout = layout ?: return 0
        return layout.getLineStart(visibleLine(layout, false))
    }

    fun getLastVisibleLineEnd(): Int {
        val layout = layout ?: return text.length
        // The bottom line is the one at scrollY plus the view height. With scrollY 300 and height
        // 600, that is the line at y 900.
        return layout.getLineEnd(visibleLine(layout, true))
    }

    val lastVisibleLineStart: Int
        get() {
            val layout = layout ?: return 0
            return layout.getLineStart(visibleLine(layout, true))
        }

    /** A view under the given line of text, to show a popup below it. */
    fun getLineAnchorView(line: Int): View {
        val layout = layout
        if (layout != null && line < layout.lineCount) {
            // Moves the anchor so its bottom edge meets the line's bottom in view coordinates. A
            // line bottom of 480, scrollY 200, top padding 8 and anchor height 10 give 278. A line
            // past the last one keeps the anchor where it was.
            anchor.translationY = (layout.getLineBottom(line) - editor.scrollY + editor.paddingTop - anchor.height).toFloat()
        }
        return anchor
    }

    fun onSelectionChanged(start: Int, end: Int) {
        // Iterates a copy, so a listener may unregister during the call.
        selectionChangedListeners.toList().forEach { it.onSelectionChanged(start, end) }
    }

    // Highlighting rules. bold draws the matches bold; multiline marks rules whose matches span
    // lines.
    fun highlight(pattern: RegexRule, color: Int, bold: Boolean = false, flag: Boolean = false, multiline: Boolean = false, priority: Int = 0) {
        // Every overload below ends here, after turning a Regex or String into a RegexRule with
        // asPattern.
        highlights += Highlight(pattern, color, bold, flag, multiline, priority)
        highlighter.refresh()
    }

    fun highlight(pattern: Regex, color: Int, bold: Boolean = false, flag: Boolean = false, multiline: Boolean = false, priority: Int = 0) =
        highlight(pattern.asPattern(), color, bold, flag, multiline, priority)

    fun highlight(pattern: String, color: Int, bold: Boolean = false, flag: Boolean = false, multiline: Boolean = false, priority: Int = 0) =
        highlight(pattern.asPattern(), color, bold, flag, multiline, priority)

    /**
     * The addHighlighting, addSyntaxHighlight, addSyntaxPattern and addSyntaxRule names only
     * forward to highlight with the same arguments.
     */
    fun addHighlighting(pattern: RegexRule, color: Int, bold: Boolean = false, flag: Boolean = false, multiline: Boolean = false, priority: Int = 0) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addHighlighting(pattern: Regex, color: Int, bold: Boolean = false, flag: Boolean = false, multiline: Boolean = false, priority: Int = 0) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addHighlighting(pattern: String, color: Int, bold: Boolean = false, flag: Boolean = false, multiline: Boolean = false, priority: Int = 0) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addSyntaxHighlight(pattern: RegexRule, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addSyntaxHighlight(pattern: Regex, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addSyntaxHighlight(pattern: String, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addSyntaxPattern(pattern: String, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        highlight(pattern, color, bold, flag, multiline, priority)

    fun addSyntaxRule(pattern: RegexRule, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        highlight(pattern, color, bold, flag, multiline, priority)

    /** A rule that only applies between the delimiter's start and end (a script in a page …). */
    fun addBlockSyntaxHighlight(pattern: RegexRule, delimiter: EndpointPair, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) {
        delimitedHighlights[Highlight(pattern, color, bold, flag, multiline, priority)] = delimiter
        highlighter.refresh()
    }

    fun addBlockSyntaxHighlight(pattern: Regex, delimiter: EndpointPair, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        addBlockSyntaxHighlight(pattern.asPattern(), delimiter, color, bold, flag, multiline, priority)

    fun addBlockSyntaxHighlight(pattern: String, delimiter: EndpointPair, color: Int, bold: Boolean, flag: Boolean, multiline: Boolean, priority: Int) =
        addBlockSyntaxHighlight(pattern.asPattern(), delimiter, color, bold, flag, multiline, priority)

    // Listener registration, under the add/remove and register/unregister names that callers use.
    fun addOnTextChangedListener(l: OnTextChangedListener) = textChangedListeners.add(l)
    /**
     * The lists allow duplicates, so a listener added twice is called twice, and one remove drops
     * one copy.
     */
    fun removeOnTextChangedListener(l: OnTextChangedListener) = textChangedListeners.remove(l)
    fun registerOnTextChangedListener(l: OnTextChangedListener) = addOnTextChangedListener(l)
    fun unregisterOnTextChangedListener(l: OnTextChangedListener) = removeOnTextChangedListener(l)

    fun addOnTextAddedListener(l: OnTextAddedListener) = textAddedListeners.add(l)
    fun registerOnTextAddedListener(l: OnTextAddedListener) = addOnTextAddedListener(l)
    fun unregisterOnTextAddedListener(l: OnTextAddedListener) = textAddedListeners.remove(l)

    fun addOnTextRemovedListener(l: OnTextRemovedListener) = textRemovedListeners.add(l)
    fun removeOnTextRemovedListener(l: OnTextRemovedListener) = textRemovedListeners.remove(l)
    fun registerOnTextRemovedListener(l: OnTextRemovedListener) = addOnTextRemovedListener(l)
    fun unregisterOnTextRemovedListener(l: OnTextRemovedListener) = removeOnTextRemovedListener(l)

    fun registerOnSelectionChangedListener(l: OnSelectionChangedListener) = selectionChangedListeners.add(l)

    fun addOnKeyListener(l: View.OnKeyListener) = keyListeners.add(l)
    fun registerOnKeyListener(l: View.OnKeyListener) = addOnKeyListener(l)

    /**
     * Turns the EditText's callbacks into removed/added/changed events, after the change, with
     * the gutter kept in step first.
     */
    private inner class TextDispatcher : TextWatcher {
        // A stack of position, removed text and added text. before pushes an entry, on fills the
        // top one, and after pops it, so a change made inside another change's callbacks pairs
        // with its own entry.
        private val pending = ArrayList<Array<Any?>>()

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Copied before the edit, while these characters are still in s. A count of 0 means
            // nothing is removed and gives null.
            val removed = if (count > 0) SpannableString(s.subSequence(start, start + count)) else null
            pending += arrayOf(start, removed, null)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val added = if (count > 0) SpannableString(s.subSequence(start, start + count)) else null
            // The count characters starting at start are the new text.
            pending.lastOrNull()?.set(2, added)
        }

        override fun afterTextChanged(s: Editable) {
            val change = pending.removeAt(pending.size - 1)
            val event = {
                dispatch(s, change[0] as Int, change[1] as Spanned?, change[2] as Spanned?)
            }
            // Frozen events keep the position and text copies captured now, and run later against
            // the Editable as it is then.
            if (freezeTextListeners) frozenEvents += event else event()
        }

        private fun dispatch(text: Editable, position: Int, removed: Spanned?, added: Spanned?) {
            // Removed goes before added, so a replacement reads as a delete then an insert at one
            // position. Typing xyz over ab at 5 gives a removal of ab at 5, then an addition of
            // xyz at 5. The gutter is updated before the listeners, so they see it already in
            // step.
            if (removed != null) {
                lineNumbers.onTextRemoved(text, position, removed)
                textRemovedListeners.toList().forEach { it.onTextRemoved(text, position, removed) }
            }
            if (added != null) {
                lineNumbers.onTextAdded(text, position, added)
                textAddedListeners.toList().forEach { it.onTextAdded(text, position, added) }
            }
            // Changed listeners and the highlight refresh run once per edit, even when nothing was
            // removed or added.
            textChangedListeners.toList().forEach { it.onTextChanged(text) }
            highlighter.refresh()
        }
    }
}
