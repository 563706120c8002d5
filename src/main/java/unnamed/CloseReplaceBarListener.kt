/*
 * Click listener that hides the bottom area of the given editor window whenever its view is
 * clicked.
 */
package unnamed

import android.view.View
import com.daltalin.editor.EditorWindow

class CloseReplaceBarListener : View.OnClickListener {
    val editorWindow: EditorWindow

    constructor(editorWindow: EditorWindow) {
        this.editorWindow = editorWindow
    }

    override fun onClick(view: View) {
        editorWindow.hideBottom()
    }
}
