package unnamed

import com.daltalin.editor.EditorWindow

/**
 * Runs when an editor window is shown again: its highlighting catches up with the text.
 */
class VisibleAction(private val window: EditorWindow) : Runnable {
    override fun run() {
        // The editor view and its highlighter are looked up when this runs, not when it is built.
        window.editorView.getHighlighter().refresh()
    }
}
