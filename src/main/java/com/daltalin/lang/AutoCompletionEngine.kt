/*
 * Runs completion for an editor in the background and drives a popup menu with the results. A
 * subclass supplies fetchCompletions for the full list and filterCompletions to narrow it.
 * autoComplete cancels any earlier task, fetches on a background thread, stores the full list and
 * trigger position, then fills and shows or dismisses the menu on the UI thread. Later cursor
 * moves refilter the stored list without fetching again, and picking an entry replaces the text
 * from the trigger position to the cursor. close cancels the running task and detaches the text
 * listeners, after which autoComplete does nothing.
 */
package com.daltalin.lang

import android.text.Editable
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.view.KeyEvent
import android.view.View
import com.daltalin.app.core.AppContext
import com.daltalin.editor.EditorView
import com.daltalin.editor.EditorWindow
import unnamed.ThreadUtils
import unnamed.UriAccess
import java.io.Closeable
import java.util.concurrent.Future

abstract class AutoCompletionEngine(val window: EditorWindow) : EditorView.OnTextAddedListener, EditorView.OnTextRemovedListener, EditorView.OnTextChangedListener, Closeable, EditorView.OnSelectionChangedListener, View.OnKeyListener, AutoCompletionMenu.OnAutoCompletionSelectedListener {
  companion object {
    private val TAG = AutoCompletionEngine::class.java.simpleName
  }

  /**
   * Set once by close and never cleared; detached follows registerListeners and
   * unregisterListeners, and either flag makes autoComplete return at once.
   */
  private var closed = false
  private var detached = false

  private var selectionListener: AutoCompletionMenu.OnAutoCompletionSelectedListener? = null

  /**
   * The latest background fetch; each autoComplete call replaces it, and cancelCompletion and
   * close cancel it with interruption.
   */
  private var pendingTask: Future<Unit>? = null

  val editorView: EditorView = window.editorView
  val context: AppContext
    get() = window.context
  val editableText: Editable
    get() = editorView.text
  val cursorPos: Int
    get() = Selection.getSelectionStart(editableText)
  val menu: AutoCompletionMenu = AutoCompletionMenu(this)

  /**
   * Offset where the current completion began, or -1 when there is none; it is written from the
   * background task, hence volatile.
   */
  @Volatile var triggerPos = -1
    private set

  /**
   * Unfiltered result of the last successful fetch; cursor moves refilter this list instead of
   * fetching again.
   */
  @Volatile var completions: List<Completion> = emptyList()
    private set

  /**
   * True while a fetch is still running, or while the menu shows and the filter leaves at least
   * one entry.
   */
  val isCompleting: Boolean
    get() = (pendingTask != null && !pendingTask!!.isDone) || (menu.isShowing && filterCompletions(completions).isNotEmpty())

  /**
   * Attached with an exclusive-exclusive span to the text of each inserted completion.
   */
  val spanMarker: Any = Any()

  init {
    editorView.registerOnSelectionChangedListener(this)
    editorView.registerOnKeyListener(this)

    menu.setSelectionListener(this)

    triggerPos = -1
    completions = emptyList()

    // Also clears detached, so a new engine starts out attached.
    registerListeners()
  }

  abstract fun fetchCompletions(): List<Completion>
  abstract fun filterCompletions(allCompletions: List<Completion>): List<Completion>

  /**
   * The text is replaced before the outside listener hears of the pick.
   */
  final override fun onAutoCompletionSelected(completion: Completion) {
    insertCompletion(completion)

    selectionListener?.onAutoCompletionSelected(completion)
  }

  /**
   * Keys go to the menu only while it shows; false lets the editor handle them otherwise.
   */
  final override fun onKey(v: View, keyCode: Int, event: KeyEvent) = if (menu.isShowing) menu.handleKeyEvent(event) else false

  fun setSelectionListener(listener: AutoCompletionMenu.OnAutoCompletionSelectedListener?) {
    this.selectionListener = listener
  }

  open fun autoComplete(pos: Int) {
    if (closed || detached) return

    val previousTask = pendingTask

    previousTask?.cancel(true)

    // Thread.interrupted also clears the flag; an interrupted caller starts no task, and the
    // previous task stays cancelled.
    if (Thread.interrupted()) return

    pendingTask = ThreadUtils.runInBackground {
      // The new task waits for the cancelled one before writing triggerPos.
      if (previousTask != null) UriAccess.await(previousTask)
      triggerPos = pos

      var canShowMenu = false

      // A pos of -1 skips fetching, so canShowMenu stays false and the menu is dismissed.
      if (pos != -1) {
        // A failing fetch is logged and treated as no result, which also dismisses the menu.
        val allCompletions = try {
          fetchCompletions()
        } catch (e: Exception) {
          e.printStackTrace()
          null
        }

        if (allCompletions != null) {
          // A task that a newer one cancelled stops here, leaving the completions and the menu to
          // the newer task.
          if (Thread.interrupted()) return@runInBackground

          this@AutoCompletionEngine.completions = allCompletions

          val completions = filterCompletions(allCompletions)

          Log.i(TAG, "Got ${allCompletions.size} completion(s)")

          if (completions.isNotEmpty()) {
            // Captured so the UI-thread block can tell whether this task was cancelled in the
            // meantime.
            val thisThread = Thread.currentThread()

            ThreadUtils.runOnUiThreadBlocking {
              // Also skips the menu when the text no longer extends past pos, e.g. pos 10 with a
              // text length of 10.
              if (!thisThread.isInterrupted && pos < editableText.length) {
                Log.i(TAG, "Setting the completions on the menu")

                menu.setCompletions(completions)

                canShowMenu = true
              }
            }
          }
        }
      }

      // Showing is posted without waiting, dismissal blocks until done, and an interrupt during
      // either call is swallowed.
      try {
        if (canShowMenu) {
          ThreadUtils.runOnUiThread {
            menu.showForPosition(pos)
          }
        } else {
          ThreadUtils.runOnUiThreadBlocking {
            menu.dismiss()
          }
        }
      } catch (ignored: InterruptedException) {
      }
    }
  }

  /**
   * By default a completion is insertable only when its info is available.
   */
  open fun isInsertable(completion: Completion): Boolean = completion.isInfoAvailable()

  fun registerListeners() {
    editorView.registerOnTextAddedListener(this)
    editorView.registerOnTextRemovedListener(this)
    editorView.registerOnTextChangedListener(this)

    detached = false
  }

  fun unregisterListeners() {
    editorView.unregisterOnTextAddedListener(this)
    editorView.unregisterOnTextRemovedListener(this)
    editorView.unregisterOnTextChangedListener(this)

    detached = true
  }

  /**
   * Acts only when pos matches the current trigger, so a caller holding an older position leaves a
   * newer completion alone; the default argument always matches.
   */
  fun cancelCompletion(pos: Int = triggerPos) {
    if (triggerPos != pos) {
      return
    }

    pendingTask?.cancel(true)
    menu.dismiss()
    triggerPos = -1
  }

  /**
   * Replaces the range from triggerPos to the cursor with the name; an exception from replace, as
   * when triggerPos is -1, is only printed.
   */
  open fun insertCompletion(completion: Completion) {
    val spannableText = SpannableStringBuilder(completion.name)
    spannableText.setSpan(spanMarker, 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    try {
      editableText.replace(triggerPos, cursorPos, spannableText)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun close() {
    pendingTask?.cancel(true)
    closed = true
    unregisterListeners()
  }

  override fun onTextAdded(text: Editable, position: Int, addedText: Spanned) {}
  override fun onTextRemoved(text: Editable, position: Int, removedText: Spanned) {}
  override fun onTextChanged(text: Editable) {}

  override fun onSelectionChanged(start: Int, end: Int) {
    if (triggerPos == -1 || !menu.isShowing) return

    // Moving the cursor before the trigger ends the completion; any other move refilters the
    // stored list and dismisses the menu when nothing matches.
    if (start < triggerPos) {
      cancelCompletion()
    } else {
      val completions = filterCompletions(this.completions)

      if (completions.isNotEmpty()) {
        if (!menu.isShowing) {
          menu.showForPosition(triggerPos)
        }

        menu.setCompletions(completions)
      } else {
        menu.dismiss()
      }
    }
  }

  /** What a row's info button does: shows the completion's description. */
  open fun showInfo(completion: Completion) {
    completion.description?.let { ThreadUtils.showMessage(context, it.toString()) }
  }

  /**
   * Copies the description, not the name, and does nothing when it is null; the menu calls this on
   * Ctrl+Q.
   */
  open fun copyCompletion(completion: Completion) {
    completion.description?.let {
      ThreadUtils.copyToClipboard(context, it)
    }
  }
}
