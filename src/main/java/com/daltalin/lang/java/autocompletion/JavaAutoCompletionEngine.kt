package com.daltalin.lang.java.autocompletion

import com.daltalin.editor.java.AndroidDocsWindow
import com.daltalin.editor.java.JavaEditorWindow
import com.daltalin.lang.Completion
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaIndex
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaPackage
import unnamed.AutoCompletionEngine
import unnamed.ConstructorDescriptor
import unnamed.DefaultJavaAutoCompletionEngine
import unnamed.JavaCompletionProvider
import unnamed.afterLastDot
import unnamed.beforeLastDot
import unnamed.parentName

abstract class JavaAutoCompletionEngine(window: JavaEditorWindow) : AutoCompletionEngine(window) {
    companion object {
        private val TAG = JavaAutoCompletionEngine::class.java.simpleName
        fun createEngine(window: JavaEditorWindow): JavaAutoCompletionEngine {
            return DefaultJavaAutoCompletionEngine(window)
        }
    }

    val context = JavaContext()

    fun setIndex(index: JavaIndex) {
        context.setIndex(index)
    }

    override val isCompletionEnabled: Boolean = true

    override val isDocsEnabled: Boolean = true

    override val providerList: List<AutoCompletionEngine.Provider> = listOf(JavaCompletionProvider(this))

    override fun isHidden(completion: Completion): Boolean {
        return if (completion is JavaPackage) {
            false
        } else {
            if (completion is JavaNode) {
                val name: String = completion.getQualifiedName()
                // Nodes whose qualified name starts with android, java, javax or junit are hidden,
                // for example "java.util.List". The match is a plain prefix, so a name like
                // "javalike.Foo" is hidden too.
                if (Regex("(android|java|javax|junit).*").matches(name)) {
                    return true
                }
            }
            super.isHidden(completion)
        }

    }

    override fun onSelected(completion: Completion) {
        if (completion is JavaNode) {
            val name: String = completion.getQualifiedName()
            // For nodes under those same prefixes, selecting one opens a docs window instead of
            // the default selection, and the popup is dismissed first.
            if (Regex("(android|java|javax|junit).*").matches(name)) {
                popup.dismiss()
                AndroidDocsWindow().apply {
                    init(host)
                    open(completion)
                }

                return
            }
        }
        super.onSelected(completion)
    }

    override fun onApplied(completion: Completion) {
        super.onApplied(completion)
        // An out-of-range caret index when reading documentText is swallowed here, so applying a
        // completion never throws.
        try {
            val position = caretPosition
            if (position != -1 && completion is JavaMethod) {
                val size = completion.getParameters().size
                // If the text at the caret is already '(' the cursor only steps past it. Otherwise
                // "()" is inserted, and the caret moves back inside only when the method takes
                // parameters.
                if (documentText[position] != '(') {
                    input.insert("()")
                    if (size > 0) {
                        input.moveCursorLeft()
                    }
                } else {
                    input.moveCursorRight()
                }
            }
        } catch (e: Exception) {
        }

    }
    fun filterNodes(nodes: List<JavaNode>): List<JavaNode> {
        val source = input.getText()
        return nodes.filter { node ->
            if (node is ConstructorDescriptor)
                return@filter false
            // Hidden non-package nodes are kept only when their parent's parent equals the text
            // before the last dot and the node is marked. Nodes whose parent is exactly the typed
            // dotted name bypass that test.
            if (!(node is JavaPackage || node.getIsVisible())) {
                val after = parentName(node.getQualifiedName())
                if (after != beforeLastDot(source) + "." + afterLastDot(source)) {
                    val name = parentName(after!!)
                    return@filter name != null && name == beforeLastDot(source) && node.getIsMarked()
                }
            }
            true
        }
    }

    override fun filterCompletions(completions: List<Completion>): List<Completion> {
        return filterNodes(
            super.filterCompletions(completions).map { completion -> completion as JavaNode}
        )
    }
}
