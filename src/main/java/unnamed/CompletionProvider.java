package unnamed;

import android.text.Editable;

import com.daltalin.lang.Completion;

import java.util.List;

/**
 * Completion provider that triggers on a '<' character.
 */
public final class CompletionProvider extends CompletionSupport.CompletionProviderBase {
	
	@Override
	public List<Completion> getCompletions(int position, Editable text) {
		return (List)(CollectionFactory.newList());
	}
	
	@Override
	public boolean isTriggerPosition(int position, Editable text) {
		// An invalid position has no character behind it, so it is rejected before charAt is
		// reached.
		if (position == TextBounds.invalidPosition()) return false;
		return text.charAt(position) == 60/*'<'*/;
	}
	
	static {
		instance = new CompletionProvider();
	}
	
	public static final CompletionProvider instance;
}
