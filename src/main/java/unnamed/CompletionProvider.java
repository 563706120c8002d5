/*
 * Completion provider, shared as one static instance, that applies only when the character at the
 * cursor position is '<'. provideCompletions returns a new empty list on every call.
 */
package unnamed;

import android.text.Editable;

import com.daltalin.lang.Completion;

import java.util.List;

/**
 * Completion provider that triggers on a '<' character.
 */
public final class CompletionProvider extends EditorCompletionEngine.CompletionProvider {
	
	@Override
	public List<Completion> provideCompletions(int position, Editable text) {
		return new java.util.ArrayList<>();
	}
	
	@Override
	public boolean isApplicable(int position, Editable text) {
		// Checked first so that charAt is never called with the NO_POSITION value.
		if (position == CompletionSupportKt.NO_POSITION) return false;
		return text.charAt(position) == 60/*'<'*/;
	}
	
	static {
		instance = new CompletionProvider();
	}
	
	public static final CompletionProvider instance;
}
