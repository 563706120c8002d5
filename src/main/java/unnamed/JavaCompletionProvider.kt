/*
 * Lists Java completions for the expression chain at the cursor. The text is copied, run through
 * blankLiteralsInPlace and removeComments, split into a chain and resolved to a JavaNode through
 * JavaContext, and that node's members come back sorted.
 */
package unnamed

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.daltalin.lang.java.autocompletion.JavaAutoCompletionEngine as JavaEngine
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaPackage
import com.daltalin.lang.java.index.children
import com.daltalin.lang.java.index.qualifiedName

class JavaCompletionProvider(private val engine: JavaEngine) : NodeCompletionProvider<JavaNode>() {
    private val javaContext: JavaContext = engine.javaContext

    override fun getCompletions(at: Int, text: Editable): List<JavaNode> {
        return try {
            System.nanoTime()
            val buffer = SpannableStringBuilder(text)
            val token = Any()
            // A zero-width span on a SpannableStringBuilder moves with edits, so it keeps the
            // cursor position while the cleanup calls shift offsets.
            buffer.setSpan(token, at, at, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            blankLiteralsInPlace(buffer)
            removeComments(buffer)

            val s = buffer.toString()

            val index = buffer.getSpanStart(token)
            if (index == -1) return emptyList()

            val chain = ArrayList(ExpressionLexer.splitChain(index, s))
            val resolver = JavaNodeResolver(javaContext, index, s)
            var node: JavaNode? = resolver.resolve(chain)
            if (node == null)
                return emptyList()

            // A package that is not a QualifiedPackage is replaced by the node JavaContext finds
            // under the same qualified name.
            if (node is JavaPackage && node !is QualifiedPackage)
                node = javaContext.findNode(node.qualifiedName) as JavaNode

            val result = ArrayList<JavaNode>()
            // A class descriptor offers only its static members, and other nodes offer all their
            // children.
            if (node is ClassDescriptor)
                result.addAll(node.staticMembers)
            else
                result.addAll(node.children)

            NodeSorter.sort(result)
            result
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyList()
        }
    }

}
