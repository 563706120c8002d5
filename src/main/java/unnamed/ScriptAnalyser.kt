/*
 * Parses the editor's text with Rhino and reports at most one problem, the error the parse throws,
 * or an empty list when it parses.
 */
package unnamed

import com.daltalin.editor.javascript.JavaScriptEditorWindow
import com.daltalin.ide.Analyser
import com.daltalin.ide.Problem
import org.mozilla.javascript.CompilerEnvirons
import org.mozilla.javascript.EvaluatorException
import org.mozilla.javascript.Parser

/**
 * Reports the syntax errors Rhino's parser finds in a JavaScript editor's text.
 */
class ScriptAnalyser(private val window: JavaScriptEditorWindow) : Analyser(window) {
    override fun analyse() {
        val source = ThreadUtils.runOnUiThreadBlocking { window.text.toString() }
        val problems = ArrayList<Problem>()
        try {
            Parser(CompilerEnvirons().apply { isRecordingComments = false }).parse(source, window.uri.toString(), 1)
        } catch (e: EvaluatorException) {
            // Rhino counts lines from 1, the base passed to parse, and Problem counts from 0; the
            // max turns an unknown line number of 0 into 0 rather than -1.
            problems += Problem(Problem.Type.ERROR, e.details(), window.uri, maxOf(e.lineNumber() - 1, 0))
        }
        reportProblems(problems)
    }
}
