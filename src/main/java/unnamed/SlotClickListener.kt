package unnamed

import android.view.View
import com.daltalin.app.ui.WindowSlot

/**
 * A click on a slot gives the focus to the content of its current window.
 */
class SlotClickListener(private val slot: WindowSlot) : View.OnClickListener {
    override fun onClick(view: View) {
        // A slot with no window, or a window with no content, ignores the click.
        slot.currentWindow?.content?.requestFocus()
    }
}
