/*
 * Shows an engine's completions in a popup placed at the editor line that holds the trigger
 * position. The engine pushes filtered lists in with setCompletions and then calls
 * showForPosition. That method sizes the popup to the editor's width and to a height measured from
 * the rows, hides and re-shows it when the line or the size changes, and posts a PositionRunnable
 * on that line's anchor view. While the popup shows, the engine forwards keys to handleKeyEvent
 * for moving, picking and copying. dismiss also empties the list.
 */
package com.daltalin.lang

import android.text.Editable
import android.text.Layout
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import unnamed.AutoCompletionMenuTouchInterceptor
import unnamed.DensityUtils
import unnamed.NO_POSITION
import unnamed.PositionRunnable
import java.util.HashMap

class AutoCompletionMenu(val engine: AutoCompletionEngine) : PopupWindow(engine.context) {
  companion object {
    private val TAG = AutoCompletionMenu::class.java.simpleName

    fun getTag() = TAG
    @JvmStatic fun getAnchorView(menu: AutoCompletionMenu) = menu.anchorView
  }

  private val context = engine.context
  private val editorView = engine.editorView
  private val listView = AutoCompletionListView(context, this)
  val layout: Layout?
    get() = editorView.layout
  val editableText: Editable
    get() = editorView.text
  val completions: List<Completion>
    get() = engine.completions

  /**
   * Turned off when arrow or page keys move the highlight, and back on in showForPosition.
   */
  var isEnabled = true
    set

  private var anchorView: View? = null
  /**
   * Offset passed to the last showForPosition; its line is compared with the new one.
   */
  private var selectedPos = -1

  init {
    contentView = listView
    isOutsideTouchable = true
    inputMethodMode = INPUT_METHOD_NEEDED

    isEnabled = true

    setTouchInterceptor(AutoCompletionMenuTouchInterceptor(this))

    selectedPos = -1
  }

  /**
   * A popup with zero width or height counts as not showing.
   */
  override fun isShowing(): Boolean = super.isShowing() && width > 0 && height > 0

  override fun dismiss() {
    super.dismiss()

    // With the list empty, showForPosition dismisses again until setCompletions runs.
    listView.completions = emptyList()
  }

  fun setCompletions(completions: List<Completion>) {
    listView.completions = completions
  }

  fun setSelectionListener(listener: OnAutoCompletionSelectedListener) {
    listView.setOnAutoCompletionSelectedListener(listener)
  }

  fun showForPosition(pos: Int) {
    isEnabled = true

    if (listView.completions.isEmpty()) {
      dismiss()
      return
    }

    val lineIndex = getLineIndex(pos)
    val oldLineIndex = getLineIndex(selectedPos)

    selectedPos = pos

    // Moving to another line hides the popup through super.dismiss, which keeps the list.
    if (isShowing && selectedPos != -1 && lineIndex != oldLineIndex) {
      super.dismiss()
    }

    if (pos == -1) {
      dismiss()
      return
    }

    val newWidth = editorView.width
    val newHeight = measureHeight(completions)

    // A size change needs the popup shown again, so it is dismissed first, while its old size
    // still counts it as showing.
    if (newWidth != width || newHeight != height) {
      super.dismiss()
    }

    width = newWidth
    height = newHeight

    anchorView = editorView.getLineAnchorView(lineIndex)
    anchorView!!.post(PositionRunnable(this, lineIndex))
  }

  /**
   * Adds one row height plus a 5 dp divider per completion, measuring a view only for the first
   * completion of each class. The total is capped at the smaller of content height / 2.5 and 200
   * dp; e.g. ten 40 px rows with 10 px dividers give 500 px, and a 1000 px content view caps that
   * at 400 px when 200 dp exceeds 400 px.
   */
  fun measureHeight(completions: List<Completion>): Int {
    var height = 0f

    val dividerHeight = DensityUtils.dpToPx(context, 5)
    val heights = HashMap<Class<out Completion>, Int>()

    for (c in completions) {
      val key: Class<out Completion> = c::class.java

      val h = heights[key] ?: c.asView(context).let { v ->
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        v.measuredHeight
      }.also { heights[key] = it }

      height += h + dividerHeight
    }

    return Math.min(height, Math.min(context.activity.contentView.height / 2.5f, DensityUtils.floatDpToPx(context, 200f))).toInt()
  }

  fun handleKeyEvent(event: KeyEvent): Boolean =
    when (event.action) {
      KeyEvent.ACTION_DOWN -> {
        val keyCode = event.keyCode
        val isCtrlPressed = event.isCtrlPressed

        when (keyCode) {
          KeyEvent.KEYCODE_DPAD_UP,
          KeyEvent.KEYCODE_DPAD_DOWN,
          KeyEvent.KEYCODE_PAGE_DOWN,
          KeyEvent.KEYCODE_PAGE_UP -> {
            // With Ctrl held these keys are left to the editor; otherwise the list view moves its
            // highlight.
            if (isCtrlPressed) {
              false
            } else {
              isEnabled = false

              listView.dispatchKeyEvent(event)

              true
            }
          }

          // Enter clicks the highlighted row; with no row highlighted the key is not consumed.
          KeyEvent.KEYCODE_ENTER -> listView.selectedView?.let {
            it.performClick()
            true
          } ?: false

          // Ctrl+Q copies the highlighted completion through the engine; other Q presses pass
          // through.
          KeyEvent.KEYCODE_Q -> {
            val selectedView = listView.selectedView as? AutoCompletionView
            if (isCtrlPressed && selectedView != null) {
              val completion = selectedView.completion
              engine.copyCompletion(completion)
              true
            } else {
              false
            }
          }

          else -> false
        }
      }

      else -> false
    }

  fun getLineIndex(pos: Int): Int {
    if (pos == -1) {
      return -1
    }

    // This special offset always maps to the first line
    if (pos == NO_POSITION) {
      return 0
    }

    // Needs the editor to have a layout, since a null layout throws here.
    val line = layout!!.getLineForOffset(pos)

    return if (editableText.length > pos && editableText[pos] == '\n') line + 1 else line
  }

  interface OnAutoCompletionSelectedListener {
    fun onAutoCompletionSelected(completion: Completion)
  }
}
