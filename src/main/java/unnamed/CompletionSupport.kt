package unnamed

import android.view.MotionEvent
import android.view.View
import com.daltalin.lang.AutoCompletionMenu
import com.daltalin.lang.AutoCompletionView
import com.daltalin.lang.Completion

/**
 * The position a completion provider is asked about when it completes from the start of the text.
 */
const val NO_POSITION = -2

/** Orders completions by name. */
class CompletionComparator : Comparator<Completion> {
    override fun compare(a: Completion, b: Completion) = a.name.compareTo(b.name)
}

/** Shows a completion's description. */
class InfoClickListener(private val view: AutoCompletionView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.completion.description?.let { ThreadUtils.showMessage(view.context, it.toString()) }
    }
}

/** Closes the completion popup on a touch outside it. */
class AutoCompletionMenuTouchInterceptor(private val menu: AutoCompletionMenu) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_OUTSIDE) return false
        menu.dismiss()
        return true
    }
}

/** Shows the completion popup under its anchor, the line it completes. */
class PositionRunnable(private val menu: AutoCompletionMenu, private val line: Int) : Runnable {
    override fun run() {
        val anchor = AutoCompletionMenu.getAnchorView(menu) ?: return
        if (line == -1 || !anchor.isAttachedToWindow) return
        if (menu.isShowing) menu.update(anchor, 0, 0, menu.width, menu.height)
        else menu.showAsDropDown(anchor)
    }
}
