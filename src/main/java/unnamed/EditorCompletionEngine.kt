/*
 * Runs editor auto-completion on background tasks, choosing among providers by where each applies
 * in the text. Edits call scheduleUpdate, which finds the nearest provider position back along the
 * line and calls autoComplete; both cancel their previous task before submitting a new one.
 * fetchCompletions remembers the provider it picks, so filterCompletions returns nothing once that
 * provider stops applying at triggerPos.
 */
package unnamed

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned

import com.daltalin.editor.EditorWindow
import com.daltalin.lang.AutoCompletionEngine
import com.daltalin.lang.Completion

import java.util.concurrent.Future

abstract class EditorCompletionEngine(editor: EditorWindow) : AutoCompletionEngine(editor) {
	abstract val isTrimInput: Boolean

	abstract val providers: List<CompletionProvider>

	private var completeTask: Future<Unit>? = null
	private var provider: CompletionProvider? = null
	abstract val isCaseSensitive: Boolean

	private var updateTask: Future<Unit>? = null
	/**
	 * The new task tries position itself first and otherwise, unless a completion is running,
	 * searches back from position - 1.
	 */
	fun scheduleUpdate(position: Int) {
		val now = updateTask
		if (now != null) now.cancel(true)
		updateTask = submitAsync {
			try {
				if (now != null) now.await()
				if (hasProviderAt(position)) {
					if (Thread.interrupted()) return@submitAsync
					autoComplete(position)
					return@submitAsync
				}
				if (Thread.interrupted() || isCompleting) return@submitAsync
				val start: Int = this.findWordStart(position - 1)
				if (start == -1) return@submitAsync
				if (Thread.interrupted()) return@submitAsync
				autoComplete(start)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	final override fun onTextAdded(text: Editable, start: Int, addedText: Spanned) {
		// Schedules only when the cursor sits right after the insertion: inserting "ab" at 10
		// gives p = 11, matching cursorPos 12.
		val p: Int = start + addedText.length - 1
		val z: Boolean = p + 1 == cursorPos
		if (z) {
			scheduleUpdate(p)
		}
	}

	final override fun onTextRemoved(text: Editable, start: Int, removedText: Spanned) {
		// A removal covering triggerPos while the menu shows calls autoComplete(-1) before
		// rescheduling; other removals longer than one character schedule nothing.
		if (menu.isShowing && start <= triggerPos && start + removedText.length > triggerPos) {
			autoComplete(-1)
			scheduleUpdate(start - 1)
			return
		} else if (removedText.length > 1) return
		scheduleUpdate(start - 1)
	}

	final override fun fetchCompletions(): List<Completion> {
		// Retrieve the list of completion items
		for (provider: CompletionProvider in this.providers) {
			try {
				// The first applicable provider whose list survives filtering wins; one that
				// throws is skipped.
				if (!provider.isApplicable(triggerPos, editableText)) continue
				this.provider = provider
				val list = provider.provideCompletions(triggerPos, editableText)
				if (filterCompletions(list).isNotEmpty()) {
					return list
				}
			} catch (e: Exception) {
				System.err.println("This error is probably not a bug")
				e.printStackTrace()
			}
		}
		return emptyList()
	}

	final override fun autoComplete(position: Int) {
		val previous = completeTask
		if (previous != null) previous.cancel(true)
		completeTask = submitAsync {
			if (!hasProviderAt(position)) return@submitAsync
			if (previous != null) previous.await()
			super.autoComplete(position)
		}
	}

	fun hasProviderAt(p: Int): Boolean {
		for (CP: CompletionProvider in this.providers) {
			try {
				if (CP.isApplicable(p, editableText)) return true;
			} catch (e: Exception) {
				System.err.println("This error is probably not a bug")
				e.printStackTrace()
			}
		}
		return false
	}

	fun findWordStart(position_: Int): Int {
		var position: Int = position_
		try {
			// A position at the text end starts at the last character; a newline stops the search
			// with -1, and NO_POSITION is tried only after reaching the text start.
			if (position == editableText.length) position--
			while (position >= 0) {
				if (hasProviderAt(position)) return position;
				if (position != editableText.length && editableText[position] == '\n') return -1;
				position--
			}
			if (hasProviderAt(NO_POSITION)) return NO_POSITION;
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return -1
	}

	public override fun insertCompletion(completion: Completion) {
		val resultText = SpannableStringBuilder(completion.name)
		resultText.setSpan(spanMarker, 0, resultText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		// Replaces the text from triggerPos + 1 to the cursor with the name, marked by spanMarker
		// over its whole length.
		editableText.replace(triggerPos + 1, cursorPos, resultText)
	}

	public override fun filterCompletions(completions: List<Completion>): List<Completion> {
		try {
			val prov: CompletionProvider? = this.provider
			if (prov != null && !prov.isApplicable(triggerPos, editableText)) return emptyList()
		} catch (e: Exception) {
			e.printStackTrace()
			return emptyList()
		}
		return filterCompletions(completions, triggerPos, if (cursorPos > triggerPos) cursorPos else triggerPos)
	}

	fun filterCompletions(completions: List<Completion>, a: Int, b: Int): List<Completion> {
		try {
			// With NO_POSITION the prefix starts at index 0; a prefix holding a newline matches
			// nothing, and an empty one (or blank, with isTrimInput) keeps all.
			val str: CharSequence = if (a != NO_POSITION) editableText.subSequence(a + 1, b).toString() else editableText.subSequence(0, b)
			if (str.indexOf('\n') != -1) return emptyList();
			val s = if (!this.isTrimInput) str else str.trim()
			return if (s.isEmpty()) completions else filterByPrefix(
				completions,
				s,
				!this.isCaseSensitive
			)
		} catch (e: Exception) {
			e.printStackTrace()
			return emptyList()
		}
	}

	public abstract class CompletionProvider {
		public abstract fun isApplicable(position: Int, receiver: Editable): Boolean

		public abstract fun provideCompletions(position: Int, receiver: Editable): List<Completion>
	}
}
