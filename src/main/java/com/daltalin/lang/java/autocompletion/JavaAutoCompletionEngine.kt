/*
 * Drives Java code completion in the editor. It filters and inserts candidates taken from a
 * JavaContext whose index is supplied through setIndex. Completions come from a single
 * JavaCompletionProvider, and the base engine's list is narrowed by filterNodes against the
 * expression before the trigger position. Platform entries whose qualified names start with
 * android, java, javax or junit are treated specially: selecting or asking for info on one opens
 * AndroidDocsWindow instead of inserting text. Method completions get a pair of parentheses, with
 * the cursor placed according to the parameter count.
 */
package com.daltalin.lang.java.autocompletion

import android.text.Selection
import com.daltalin.editor.java.AndroidDocsWindow
import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.lang.Completion
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaIndex
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaPackage
import unnamed.EditorCompletionEngine
import unnamed.ExpressionLexer
import unnamed.ConstructorDescriptor
import unnamed.DefaultJavaAutoCompletionEngine
import unnamed.JavaCompletionProvider
import unnamed.afterLastDot
import unnamed.beforeLastDot
import unnamed.parentFqName

abstract class JavaAutoCompletionEngine(window: JavaEditorWindow) : EditorCompletionEngine(window) {
    companion object {
        private val TAG = JavaAutoCompletionEngine::class.java.simpleName
        /**
         * Every engine created here is a DefaultJavaAutoCompletionEngine.
         */
        fun createEngine(window: JavaEditorWindow): JavaAutoCompletionEngine {
            return DefaultJavaAutoCompletionEngine(window)
        }
    }

    val javaContext = JavaContext()

    fun setIndex(index: JavaIndex) {
        javaContext.setIndex(index)
    }

    val isCompletionEnabled: Boolean = true

    val isDocsEnabled: Boolean = true

    override val providers: List<CompletionProvider> = listOf(JavaCompletionProvider(this))

    /**
     * Packages are never hidden. A node is hidden when its whole qualified name matches the prefix
     * pattern, so "java.util.List" is hidden and "com.example.Foo" is not. Any other completion
     * type is not hidden.
     */
    fun isHidden(completion: Completion): Boolean {
        return if (completion is JavaPackage) {
            false
        } else {
            if (completion is JavaNode) {
                val name: String = completion.getQualifiedName()
                if (Regex("(android|java|javax|junit).*").matches(name)) {
                    return true
                }
            }
            false
        }

    }

    /**
     * Uses the same prefix test as isHidden. A platform node dismisses the menu and opens its
     * reference, and nothing is inserted. Every other completion is inserted.
     */
    fun onSelected(completion: Completion) {
        if (completion is JavaNode) {
            val name: String = completion.getQualifiedName()
            if (Regex("(android|java|javax|junit).*").matches(name)) {
                menu.dismiss()
                AndroidDocsWindow().apply {
                    init(this@JavaAutoCompletionEngine.context)
                    open(completion)
                }

                return
            }
        }
        insertCompletion(completion)
    }

    /** The info of a platform class or member (its description is hidden) is its online reference. */
    override fun showInfo(completion: Completion) {
        if (isDocsEnabled && isHidden(completion)) onSelected(completion) else super.showInfo(completion)
    }

    /**
     * After the name is inserted, a method either gets "()" or reuses a "(" already at the cursor.
     * With parameters the cursor lands just after "(". Any exception during this step is
     * discarded, and the name inserted by super stays.
     */
    override fun insertCompletion(completion: Completion) {
        super.insertCompletion(completion)
        try {
            val position = cursorPos
            if (position != -1 && completion is JavaMethod) {
                val size = completion.getParameters().size
                // The end-of-text check comes first, so indexing at the cursor never runs past the
                // text.
                if (position == editableText.length || editableText[position] != '(') {
                    editableText.insert(position, "()")
                    if (size > 0) {
                        Selection.setSelection(editableText, position + 1)
                    }
                } else {
                    Selection.setSelection(editableText, position + 1)
                }
            }
        } catch (e: Exception) {
        }

    }
    /**
     * Drops constructors outright, and always keeps packages and visible nodes. Any other node is
     * kept only if its parent name equals the beforeLastDot/afterLastDot rejoin of the expression.
     * Failing that, it is kept only if its grandparent equals beforeLastDot of the expression and
     * the node is marked.
     */
    fun filterNodes(nodes: List<JavaNode>): List<JavaNode> {
        val source = ExpressionLexer.extractExpression(triggerPos - 1, editableText.toString())
        return nodes.filter { node ->
            if (node is ConstructorDescriptor)
                return@filter false
            if (!(node is JavaPackage || node.isVisible())) {
                val after = parentFqName(node.getQualifiedName())
                if (after != beforeLastDot(source) + "." + afterLastDot(source)) {
                    val name = parentFqName(after!!)
                    return@filter name != null && name == beforeLastDot(source) && node.isMarked()
                }
            }
            true
        }
    }

    /**
     * Every completion returned by super must be a JavaNode, or the cast throws.
     */
    override fun filterCompletions(completions: List<Completion>): List<Completion> {
        return filterNodes(
            super.filterCompletions(completions).map { completion -> completion as JavaNode}
        )
    }
}
