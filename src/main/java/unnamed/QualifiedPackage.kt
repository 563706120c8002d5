/*
 * A package node identified only by its fully qualified name, with its contents merged from
 * several JavaIndex instances. Parent and children are computed on every call rather than stored.
 * The parent comes from looking up the name before the last dot in the context. The children are
 * the union of the children of the same-named node in each index. Child packages are wrapped again
 * as QualifiedPackage, so the merge carries on down the tree.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaIndex
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaPackage
import com.daltalin.lang.java.index.children

internal class QualifiedPackage(
    context: JavaContext,
    private val qualifiedName: String,
    private val indexes: Collection<JavaIndex>
) : JavaPackage(context) {

    init {
        // The simple name is the text after the last dot, so "java.util" gives "util", and a name
        // without dots is used whole.
        val lastDot = getQualifiedName().lastIndexOf('.')
        val start = if (lastDot == -1) 0 else lastDot + 1
        setName(getQualifiedName().substring(start))
    }


    override fun setParent(parent: JavaNode?) {
        throw UnsupportedOperationException("The parent is deduced from the fully qualified name")
    }

    override fun getQualifiedName(): String {
        return qualifiedName
    }

    override fun getParent(): JavaNode? {
            // A top-level name with no dot has no parent and yields null.
            var parent: JavaNode? = null
            if (getQualifiedName().contains(".")) {
                val parentName = getQualifiedName().substring(0, qualifiedName.lastIndexOf('.'))
                parent = getContext().findNode(parentName)
            }
            return parent
        }

    override fun getChildren(): HashSet<JavaNode> {
            // Adding to a set folds together equal nodes that appear in more than one index.
            val children = HashSet<JavaNode>()
            for (index in indexes) {
                val `package` = index.getNode(getQualifiedName())
                if (`package` != null) {
                    children.addAll(`package`.children)
                }
            }
            val result = HashSet<JavaNode>()
            for (child in children) {
                if (child is JavaPackage) {
                    result.add(QualifiedPackage(getContext(), child.getQualifiedName(), indexes))
                } else {
                    result.add(child)
                }
            }
            return result
        }
}
