/*
 * Runs code analysis on a worker thread and delivers the problems found to listeners on the UI
 * thread. The constructor registers for text changes, and start() must be called to launch the
 * worker. Each edit interrupts the worker, so a pass running on stale text is abandoned. detach()
 * and attach() pause and resume this link, while close() ends it for good.
 */
package com.daltalin.ide

import android.text.Editable
import com.daltalin.app.core.AppContext
import com.daltalin.editor.EditorView
import com.daltalin.editor.code.CodeEditorWindow
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

import unnamed.AnalysisRunnable
import unnamed.ThreadUtils

public abstract class Analyser(
    public val editor: CodeEditorWindow
) : EditorView.OnTextChangedListener, Closeable {

	companion object {
		private val TAG: String = Analyser::class.java.simpleName
	}

    private val context: AppContext = editor.context
    public val editorView: EditorView = editor.editorView
    /**
     * Starts as true so that the attach() call in init gets past its guard.
     */
    private var detached: Boolean = true
    private val problems: CopyOnWriteArrayList<Problem> = CopyOnWriteArrayList()
    private val listeners: CopyOnWriteArrayList<OnProblemsFoundListener> = CopyOnWriteArrayList()
    private var closed: Boolean = false
	private val thread: Thread = Thread(AnalysisRunnable(this))

    init {
        attach()
    }

    public fun start() {
        thread.start()
    }

    public fun isClosed(): Boolean {
        return closed
    }

    /**
     * A detached or closed analyser is not woken by edits.
     */
    public fun interruptWorker() {
        if (!closed && !detached) thread.interrupt()
    }

    public fun detach() {
        editorView.removeOnTextChangedListener(this)
        detached = true
    }

    /**
     * closed is set first, so any later attach() does nothing and late reports are discarded.
     */
    override fun close() {
        closed = true
        detach()
		thread.interrupt()
	}

    public fun attach() {
        if (!detached) return
        if (closed) return
        editorView.addOnTextChangedListener(this)
        detached = false
        interruptWorker()
    }

    override fun onTextChanged(text: Editable) {
        interruptWorker()
    }

	@Throws(InterruptedException::class)
	public abstract fun analyse()

	public fun reportProblems(problems: List<Problem>) {
        // Results computed before the latest edit are dropped. The flag stays set, so the worker's
        // sleep ends at once and the next pass analyses the new text and reports.
        if (Thread.currentThread().isInterrupted || closed || detached)
            return

        // The stored list is replaced as a whole on every accepted report.
        this.problems.clear()
        this.problems.addAll(problems)

		// Listeners run on the UI thread and receive the list that was passed in, not the stored
		// copy.
		ThreadUtils.runOnUiThread {
			for (l in listeners) l.onProblemsFound(problems)
		}
	}

	public fun addOnProblemsFoundListener(l: OnProblemsFoundListener) {
		listeners.add(l)
	}

	public interface OnProblemsFoundListener {
		public fun onProblemsFound(problems: Collection<Problem>)
	}

}
