package unnamed

import android.text.Editable
import com.daltalin.lang.Completion

/**
 * A provider that completes the members of what stands before a '.', the trigger position.
 */
abstract class NodeCompletionProvider<T : Completion> : EditorCompletionEngine.CompletionProvider() {
	abstract fun getCompletions(at: Int, text: Editable): List<T>

	override fun isApplicable(position: Int, receiver: Editable): Boolean {
		// A position out of range gives false instead of throwing; only a '.' at position triggers
		// completion.
		return position >= 0 && position < receiver.length && receiver[position] == '.'
	}

	override fun provideCompletions(position: Int, receiver: Editable): List<Completion> {
		return getCompletions(position, receiver)
	}
}
