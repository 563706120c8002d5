/*
 * Base for tree nodes displayed through NodeView: subclasses supply name, parent, children and
 * view, addChild throws unless overridden, and nodes sort by name using the default sort
 * comparator.
 */
package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.tree.NodeView

abstract class TreeNode : Comparable<TreeNode> {
    abstract fun asView(context: AppContext, nodeView: NodeView? = null): NodeView
    
    abstract fun hasChildren(): Boolean
    
    open fun getIconColor(): Int = 0xFF000000.toInt()
	
	abstract fun getParent(): TreeNode?
    
    abstract fun getChildren(): Collection<@JvmWildcard TreeNode>
    
    abstract fun getName(): String
    
    open fun addChild(node: TreeNode): Unit = throw UnsupportedOperationException()
    
    override fun compareTo(node: TreeNode): Int = SortOptions.DEFAULT.comparator().compare(getName(), node.getName())
}
