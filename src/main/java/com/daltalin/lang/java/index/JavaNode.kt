package com.daltalin.lang.java.index

import android.view.View
import com.daltalin.app.core.AppContext
import com.daltalin.lang.Completion
import com.daltalin.tree.NodeView
import unnamed.JavaNodeView
import unnamed.TreeNode
import unnamed.countParams

open class JavaNode(context: JavaContext) : TreeNode(), Cloneable, Completion {

	private var flags = 0
	private var parent: JavaNode? = null
	private var path: String? = null
	private var expanded = false
	private var name = "?"
	private val children = HashSet<JavaNode>(0)
	private var context: JavaContext

	init {
		this.context = context
	}

	override fun isInfoAvailable(): Boolean {
		return super<Completion>.isInfoAvailable()
	}

	public override fun clone(): JavaNode {
		return super.clone() as JavaNode
	}

	open fun isExpanded(): Boolean {
		return expanded
	}

	/**
	 * Equality is by hash code only, so nodes with the same name and class compare equal even
	 * across parents; a null argument throws.
	 */
	override fun equals(other: Any?): Boolean {
		val hashCode = hashCode()
		return hashCode == other!!.hashCode()
	}

	override fun getParent(): JavaNode? {
		return parent
	}

	open fun setParent(parent: JavaNode?) {
		this.parent = parent
	}

	open fun findNode(qualifiedName: String): JavaNode? {
		var node: JavaNode? = null
		// "a.b.c" resolves one segment per level starting from this node's children; any missing
		// segment returns null, and an empty name returns null.
		for (s3 in (Regex("\\.").split(qualifiedName, 0).dropLastWhile { it.isEmpty() })) {
			node = (if (node == null) getChild(s3) else node.getChild(s3)) ?: return null
		}
		return node
	}

	fun getContext(): JavaContext {
		return context
	}

	open fun setFlags(j: Int) {
		flags = j
	}

	open fun setName(value: String) {
		this.name = JavaContext.normalizeName(value)
	}

	fun setContext(javaContext: JavaContext) {
		this.context = javaContext
	}

	open fun setPath(str: String?) {
		this.path = str
	}

	override fun getChildren(): Set<JavaNode> {
		return children
	}

	override fun hasChildren(): Boolean {
		return !getChildren().isEmpty()
	}

	open fun getPath(): String? {
		return path
	}

	override fun getName(): String {
		return name
	}

	fun addFlags(j: Int) {
		setFlags(j or getFlags())
	}

	open fun getFlags(): Int {
		return flags
	}

	open fun getQualifiedName(): String {
		// Qualification stops at the JavaIndex root, whose name is not prefixed; a detached node
		// throws.
		val javaNode = getParent() ?: throw IllegalStateException(getName() + " does not have a parent")
		return if (javaNode is JavaIndex) {
			getName()
		} else javaNode.getQualifiedName() + "." + getName()
	}

	fun addChildren(children: Collection<JavaNode>) {
		for (child in children) {
			addChild(child)
		}
	}

	/**
	 * Clears only the given bits, e.g. removeFlags(4) on 13 leaves 9.
	 */
	fun removeFlags(j: Int) {
		setFlags(j.inv() and getFlags())
	}

	/**
	 * Re-adding a child equal to an existing one (same name and class) replaces the old entry,
	 * merging the old state into the new node first when it is Mergeable.
	 */
	fun addChild(child: JavaNode) {
		child.setParent(this)
		if (children.add(child)) {
			return
		}
		if (child is Mergeable) {
			val jn2 = getChildren().firstOrNull { child == it }
			if (jn2 != null) {
				child.merge(jn2)
			}
		}
		// HashSet.add keeps the existing element on a duplicate, so remove then add is needed for
		// the new instance to take its place.
		children.remove(child)
		children.add(child)
	}

	override fun hashCode(): Int {
		// Adding the class hash lets a method and a field with the same name coexist as children.
		return getName().hashCode() + this::class.hashCode()
	}

	fun isMarked(): Boolean {
		return (getFlags() and 4) != 0
	}

	open fun getChild(name: String): JavaNode? {
		var method: JavaNode? = null
		// Names ending in ")" are method signatures such as "run(int,int)", which are matched by
		// name and parameter count.
		if (name.endsWith(")")) {
			method = findMethod(name)
		} else {
			for (jn in getChildren()) {
				if (jn.getName() == name) {
					method = jn
					break
				}
			}
		}
		return method
	}

	fun isVisible(): Boolean {
		return (getFlags() and 1) != 0
	}

	open fun setExpanded(z: Boolean) {
		this.expanded = z
	}

	fun isLocked(): Boolean {
		return (getFlags() and 8) != 0
	}

	override fun toString(): String {
		return getName()
	}

	// Prefers the overload whose parameter count matches; otherwise the first method with that name.
	private fun findMethod(str: String): JavaMethod? {
		val str2 = str.replaceFirst("\\(.*\\)".toRegex(), "")
		var indexOf = str.indexOf(')')
		// Searches backward from the first ')' for its '(' so only that argument list is counted.
		indexOf = str.lastIndexOf('(', indexOf + 1)
		indexOf = countParams(str.substring(indexOf))
		val methods = getChildren().filterIsInstance<JavaMethod>().filter { it.getName() == str2 }
		return methods.firstOrNull { it.getParameters().size == indexOf } ?: methods.firstOrNull()
	}

	override fun asView(context: AppContext, view: NodeView?): NodeView {
		return if (view is JavaNodeView) {
			view.setNode(this)
			view
		} else JavaNodeView(context, this)
	}

	override fun getCompletionView(context: AppContext, view: View?): View {
		return if (view is JavaNodeView) {
			view.setNode(this)
			view
		} else JavaNodeView(context, this)
	}

	override fun getDescription(): String? {
		return getPath()
	}

	companion object

}
