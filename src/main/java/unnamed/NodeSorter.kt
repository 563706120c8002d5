package unnamed

import com.daltalin.lang.java.index.JavaNode

object NodeSorter {
	/**
	 * Sorts nodes by name, as TreeNode compares them.
	 */
	fun sort(nodes: MutableList<JavaNode>) {
		// Sorts the given list in place and returns nothing.
		nodes.sort()
	}
}
