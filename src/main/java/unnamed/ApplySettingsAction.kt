package unnamed

import com.daltalin.editor.EditorWindow

/**
 * Runs after the settings were applied to an editor window: the text is laid out and highlighted
 * again with them.
 */
class ApplySettingsAction(private val window: EditorWindow) : Runnable {
    /**
     * Layout, line numbers and highlighting are each redone, so a setting affecting any of them
     * takes effect.
     */
    override fun run() {
        window.editorView.requestLayout()
        window.lineNumbers.symbolView.rebuildLines()
        window.editorView.getHighlighter().refresh()
    }
}
