/*
 * Records edits to an attached Spannable as actions and replays them backward or forward.
 * beforeTextChanged pushes a TextAction holding the text about to be replaced. onTextChanged then
 * folds it, with any span actions pushed after it, into one Group. undo and redo pop actions whose
 * timestamps lie within TIME_SPAN_MILLIS of each other, apply the text actions, then remove and
 * reapply the spans, and push the actions onto the opposite stack. While replaying, recordingDepth
 * is negative, so the callbacks the replay triggers are not recorded. onAttached must run before
 * undo or redo, because both use text.
 */
package com.daltalin.text.span

import android.view.KeyEvent
import com.daltalin.text.Editable
import com.daltalin.text.Spannable
import java.util.Stack
import unnamed.Action
import unnamed.PaintProvider
import unnamed.UndoableSpan

class UndoManager : Span(), TextWatcher, SpanWatcher, KeyEventSpan, NoCopySpan {
    private var singleGroup: Boolean = false
    private lateinit var text: Spannable
    /**
     * Zero means recording. Each beginRecording lowers it and each endRecording raises it, and any
     * negative value suppresses recording.
     */
    private var recordingDepth: Int = 0


    private val kind: Int = 7
    private var undoStack: Stack<Action> = Stack()
    private val redoStack: Stack<Action> = Stack()

    override fun getKind(): Int {
        return kind
    }

    override fun onSpanRemoved(text: Spannable, span: Span, start: Int, end: Int, flags: Int, initial: Boolean) {
        if (isSuppressed) return
        if (span is UndoableSpan) {
            // A removal keeps the old range and flags, and uses -1, -1, 0 for the new ones to mean
            // "no longer present"; onSpanAdded does the reverse.
            record(Action.SpanAction(text, span, start, end, flags, -1, -1, 0))
        }
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
        if (isSuppressed) return
        val editable = text as Editable
        // Copies the count characters before they vanish; replacing "cat" at 4 with "dog" gives
        // start 4, count 3, after 3, removed "cat" and end 7.
        val removedSpannable = editable.substring(start, start + count)
        record(Action.TextAction(editable, startLen = start, endLen = start + after, removedText = removedSpannable))
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        if (isSuppressed) return
        val grouped = mutableListOf<Action>()
        // Pops every SpanAction pushed since this change's TextAction, which beforeTextChanged
        // must have pushed; on an empty stack, peek throws.
        while (undoStack.peek() !is Action.TextAction) {
            grouped += undoStack.pop() as Action.SpanAction
        }
        val pop = undoStack.pop() as Action.TextAction
        grouped += pop
        // The loop collected actions top-down, so reversing puts the TextAction first, in push
        // order.
        undoStack.push(Action.Group(grouped.reversed()))
    }


    private fun popGroup(stack: Stack<Action>): List<Action> {
        if (stack.isEmpty()) return emptyList()
        val group = mutableListOf<Action>()
        // The first pass always pops one action, because latest equals timeSpan. Each later
        // candidate is compared with the action popped just before it. For example, timestamps
        // 1000, 800 and 100 from the top pop 1000 and 800 (200 < 500), then stop at 100 (700). The
        // result is oldest first.
        var timeSpan = stack.peek().timestamp
        var first = stack.peek()
        var latest = first.timestamp

        // While short enough duration wrt last action
        while (Math.abs(latest - timeSpan) < TIME_SPAN_MILLIS) {
            stack.pop()
            group.add(first)
            // When singleGroup is set, only the top action is taken.
            if (singleGroup) {
                break
            }
            timeSpan = first.timestamp
            // On a Stack, lastOrNull is the top element; the loop ends when the stack is empty.
            first = stack.lastOrNull() ?: break
            latest = first.timestamp
        }

        return group.reversed()
    }

    override fun onAttached(text: Spannable, start: Int, end: Int, flags: Int, initial: Boolean) {
        // One manager per text; a second attach throws.
        if (this::text.isInitialized) throw IllegalStateException("This object can't be reused")
        this.text = text
    }

    override fun afterTextChanged(text: Editable) {}


    override fun onSpanAdded(text: Spannable, span: Span, start: Int, end: Int, flags: Int, removed: Boolean) {
        if (isSuppressed) return
        if (span is UndoableSpan) {
            record(Action.SpanAction(text, span, -1, -1, 0, start, end, flags))
        }
    }

    override fun onSpanChanged(text: Spannable, span: Span, ostart: Int, oend: Int, oflags: Int, nstart: Int, nend: Int, nflags: Int, removed: Boolean) {
        if (isSuppressed) return
        if (span is UndoableSpan) {
            record(Action.SpanAction(
                    text, span, ostart, oend, oflags, nstart, nend, nflags))
        }
    }

    override fun onKeyEvent(context: PaintProvider, text: Spannable, keyCode: Int, event: KeyEvent): Boolean {
        // Key-up and other actions are not handled.
        if (event.action != KeyEvent.ACTION_DOWN && event.action != KeyEvent.ACTION_MULTIPLE) {
            return false
        }

        val ctrl = event.isCtrlPressed
        val shift = event.isShiftPressed


        return when {
            // Ctrl+Shift+Z is tested first, because the Ctrl+Z branch would also match it.
            keyCode == KeyEvent.KEYCODE_Z
                    && ctrl
                    && shift -> {
                redoSafely(); true
            }
            keyCode == KeyEvent.KEYCODE_Z
                    && ctrl -> {
                undoSafely(); true
            }
            else -> false
        }
    }

    fun undoSafely(): Boolean {
        try {
            return undo()
        } catch (x: Exception) {
            x.printStackTrace()
            clear()
            return true
        }
    }

    fun redoSafely(): Boolean {
        try {
            return redo()
        } catch (x: Exception) {
            x.printStackTrace()
            clear()
            return true
        }
    }

    override fun hashCode(): Int {
        // A constant-based hash is consistent with identity equality.
        return toString().hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun toString(): String {
        return "Undo manager"
    }

    fun undo(): Boolean {
        beginRecording()
        try {
        val actions = popGroup(undoStack)
        // Actions are oldest first, so reversing undoes the newest text change first.
        actions
                .flatMap { if (it is Action.Group) it.actions else listOf(it) }
                .filterIsInstance(Action.TextAction::class.java)
                .asReversed()
                .forEach { it.undo() }
        // Every involved span is removed before any is restored, in getKind order.
        actions
                .flatMap { if (it is Action.Group) it.actions else listOf(it) }
                .mapNotNull { it as? Action.SpanAction }
                .sortedBy { it.what.getKind() }
                .forEach { text.removeSpan(it.what) }
        actions
                .flatMap { if (it is Action.Group) it.actions else listOf(it) }
                .mapNotNull { it as? Action.SpanAction }
                .sortedBy { it.what.getKind() }
                .forEach { it.undo() }
        // Pushing newest first leaves the oldest undone action on top of redoStack, so redo starts
        // from it.
        pushAll(redoStack, actions.reversed())
        // False when the stack was empty.
        return actions.isNotEmpty()
        } finally {
            endRecording()
        }
    }

    fun redo(): Boolean {
        beginRecording()
        try {
        val actions = popGroup(redoStack)
        // popGroup here yields newest first, so asReversed replays the text changes in their
        // original order.
        actions
                .flatMap { if (it is Action.Group) it.actions else listOf(it) }
                .filterIsInstance(Action.TextAction::class.java)
                .asReversed()
                .forEach { it.redo() }
        actions
                .flatMap { if (it is Action.Group) it.actions else listOf(it) }
                .mapNotNull { it as? Action.SpanAction }
                .sortedBy { it.what.getKind() }
                .forEach { text.removeSpan(it.what) }
        actions
                .flatMap { if (it is Action.Group) it.actions else listOf(it) }
                .mapNotNull { it as? Action.SpanAction }
                .sortedBy { it.what.getKind() }
                .forEach { it.redo() }
        // The newest redone action ends on top, matching normal recording order.
        pushAll(undoStack, actions.reversed())
        return actions.isNotEmpty()
        } finally {
            endRecording()
        }
    }

    fun clear() {
        undoStack.clear()
        redoStack.clear()
    }

    val isSuppressed: Boolean
        get() = recordingDepth < 0

    fun beginRecording() {
        --recordingDepth
    }

    fun endRecording() {
        ++recordingDepth
        // A value above zero means more endRecording than beginRecording calls.
        if (recordingDepth > 0) {
            throw AssertionError("startRecording() called too many times")
        }
    }

    companion object {
        const val TIME_SPAN_MILLIS = 500L

    }


    fun record(change: Action) {
        if (isSuppressed) {
            return
        }
        undoStack.push(change)
        // A new edit makes the redo history invalid.
        redoStack.clear()
    }

    fun pushAll(stack: Stack<Action>, actions: List<Action>) {
        for (a in actions) {
            stack.push(a)
        }
    }
}
