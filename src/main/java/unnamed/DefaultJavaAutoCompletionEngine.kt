package unnamed

import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.lang.java.autocompletion.JavaAutoCompletionEngine

/**
 * The Java engine as editors use it: the typed prefix is matched as written.
 */
class DefaultJavaAutoCompletionEngine(window: JavaEditorWindow) : JavaAutoCompletionEngine(window) {
	/**
	 * Both flags override the engine's: the prefix is matched untrimmed and case-sensitively.
	 */
	override val isTrimInput: Boolean = false

	override val isCaseSensitive: Boolean = true
}
