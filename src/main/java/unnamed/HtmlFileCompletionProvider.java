/*
 * Offers file-name completions in HTML text, listing entries relative to the folder that holds the
 * file open in the engine's window. isApplicable decides whether the provider runs by checking
 * that a pattern match on the reversed text begins exactly at the cursor's mapped index.
 * provideCompletions then lists that folder's children when the character at the cursor is a
 * quote; otherwise it lists the subfolder named by the text between the quote that lastIndexOfChar
 * finds and the cursor. No open file, no parent folder, no quote found or an unlistable path each
 * yield an empty list.
 */
package unnamed;

import static unnamed.Checks.checkNotNullParameter;

import android.text.Editable;

import com.daltalin.app.util.ReversedText;
import com.daltalin.lang.Completion;
import com.daltalin.lang.html.HtmlAutoCompletionEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlFileCompletionProvider extends EditorCompletionEngine.CompletionProvider
{
	public final HtmlAutoCompletionEngine engine;

	public HtmlFileCompletionProvider(HtmlAutoCompletionEngine engine) {
		super();

		checkNotNullParameter(engine, "engine");
		this.engine = engine;
	}

	@Override
	public List<Completion> provideCompletions (int cursorPosition, Editable text)
	{
		checkNotNullParameter(text, "text");

		File root = engine.getWindow ().getFile ();
		if (root != null) {
			root = root.getParentFile ();
			if (root != null) {
				char start = text.charAt (cursorPosition);

				if (start == '"') {
					File[] files = root.listFiles ();
					// File.listFiles returns null when the folder cannot be listed, which yields
					// no completions.
					if (files == null) return kotlin.collections.CollectionsKt.emptyList ();
					List<Completion> completions = new ArrayList<>(files.length);
					for (File file : files) completions.add (new FileCompletion (file));
					return completions;
				} else {
					int index = RegexTextKt.lastIndexOfChar ('"', cursorPosition, text);
					if (index == -1) return kotlin.collections.CollectionsKt.emptyList ();
					CharSequence path = text.subSequence (index + 1, cursorPosition);
					// A path that names no listable directory makes listFiles return null, which
					// also yields no completions.
					File[] files = new File(root, path .toString ()).listFiles();
					if (files == null) return kotlin.collections.CollectionsKt.emptyList ();
					List<Completion> completions = new ArrayList<>(files.length);
					for (File file : files) completions.add (new FileCompletion (file));
					return completions;
				}
			}
		}

		return kotlin.collections.CollectionsKt.emptyList ();
	}

	@Override public boolean isApplicable (int cursorPostion, Editable text)
	{
		checkNotNullParameter(text,"text");

		ReversedText reversedText = new ReversedText(text);
		int index = reversedText.coerceIndex(cursorPostion);
		Pattern pattern = PatternHolder.getPattern();
		Matcher matcher = pattern.matcher(reversedText);

		//the match has to begin exactly at the mapped cursor index
		return matcher.find(index) && matcher.start() == index;
	}
}
