/*
 * A click handler that hides the bottom area of the editor window passed to its constructor.
 */
package unnamed

import android.view.View
import com.daltalin.editor.EditorWindow

class CloseFindBarListener : View.OnClickListener {

    private val window: EditorWindow

    constructor(window: EditorWindow) {
        this.window = window
    }

    public override fun onClick(view: View) {
        window.hideBottom()
    }
}
