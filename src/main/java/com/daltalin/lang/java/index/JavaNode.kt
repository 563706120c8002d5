/*
 * Represents one node of a Java symbol tree that serves both code completion and tree display.
 * Each node holds a name, bit flags, a parent link and a hash set of children. addChild sets the
 * parent link and resolves duplicates. findNode and getChild walk down by name, and
 * getQualifiedName walks up until it reaches a JavaIndex. Set membership depends on hashCode,
 * which combines name and runtime class, and asView binds a node to a JavaNodeView.
 */
package com.daltalin.lang.java.index

import android.view.View
import com.daltalin.app.core.AppContext
import com.daltalin.lang.Completion
import com.daltalin.tree.NodeView
import unnamed.ClassDescriptor
import unnamed.JavaNodeView
import unnamed.TreeNode
import unnamed.countParams

open class JavaNode(context: JavaContext) : TreeNode(), Cloneable, Completion {

	/**
	 * Bit field read by isVisible (1), isMarked (4) and isLocked (8). For example, a value of 13
	 * sets all three.
	 */
	private var nodeFlags = 0
	private var nodeParent: JavaNode? = null
	private var nodePath: String? = null
	private var expanded = false
	private var nodeName = "?"
	/**
	 * Children keyed by hashCode, so two same-class children with the same name occupy one slot.
	 */
	private val nodeChildren = HashSet<JavaNode>(0)
	private var nodeContext: JavaContext

	init {
		this.nodeContext = context
	}

	private var nodeDoc: String? = null
	private var nodeDeprecated = false

	override fun isInfoAvailable(): Boolean {
		return Completion.CompletionDefaults.isInfoAvailable(this)
	}

	open fun getDoc(): String? {
		return nodeDoc
	}

	open fun setDoc(doc: String?) {
		this.nodeDoc = doc
	}

	open fun isDeprecated(): Boolean {
		return nodeDeprecated
	}

	open fun setDeprecated(deprecated: Boolean) {
		this.nodeDeprecated = deprecated
	}

	public override fun clone(): JavaNode {
		return super.clone() as JavaNode
	}

	open fun isExpanded(): Boolean {
		return expanded
	}

	override fun equals(other: Any?): Boolean {
		val hashCode = hashCode()
		return hashCode == other!!.hashCode()
	}

	override fun getParent(): JavaNode? {
		return nodeParent
	}

	open fun setParent(parent: JavaNode?) {
		this.nodeParent = parent
	}

	open fun findNode(qualifiedName: String): JavaNode? {
		var node: JavaNode? = null
		// Trailing empty segments are dropped, so an empty name runs no lookups and returns null.
		// "java.util.List" resolves java, then util, then List, and returns null at the first
		// missing segment.
		for (s3 in (Regex("\\.").split(qualifiedName, 0).dropLastWhile { it.isEmpty() })) {
			node = (if (node == null) getChild(s3) else node.getChild(s3)) ?: return null
		}
		return node
	}

	fun getContext(): JavaContext {
		return nodeContext
	}

	open fun setFlags(j: Int) {
		nodeFlags = j
	}

	open fun setName(value: String) {
		this.nodeName = JavaContext.normalizeName(value)
	}

	fun setContext(javaContext: JavaContext) {
		this.nodeContext = javaContext
	}

	open fun setPath(str: String?) {
		this.nodePath = str
	}

	override fun getChildren(): Set<JavaNode> {
		return nodeChildren
	}

	override fun hasChildren(): Boolean {
		return !getChildren().isEmpty()
	}

	open fun getPath(): String? {
		return nodePath
	}

	override fun getName(): String {
		return nodeName
	}

	fun addFlags(j: Int) {
		setFlags(j or getFlags())
	}

	open fun getFlags(): Int {
		return nodeFlags
	}

	open fun getQualifiedName(): String {
		// The recursion must end at a JavaIndex. A detached node, or a chain with no JavaIndex,
		// throws instead. For example, List under util under java under the index yields
		// "java.util.List".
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

	fun removeFlags(j: Int) {
		// Clears only the given bits. With flags 13 and removeFlags(4), the result is 9.
		setFlags(j.inv() and getFlags())
	}

	fun addChild(child: JavaNode) {
		// The parent is set even when the child is a duplicate, because the incoming node replaces
		// the stored one below.
		child.setParent(this)
		if (nodeChildren.add(child)) {
			return
		}
		// On a collision, a Mergeable newcomer absorbs the stored node's data first. Remove and
		// then add is needed because add never overwrites an equal element.
		if (child is Mergeable) {
			val jn2 = getChildren().firstOrNull { child == it }
			if (jn2 != null) {
				child.merge(jn2)
			}
		}
		nodeChildren.remove(child)
		nodeChildren.add(child)
	}

	override fun hashCode(): Int {
		return getName().hashCode() + this::class.hashCode()
	}

	fun isMarked(): Boolean {
		return (getFlags() and 4) != 0
	}

	open fun getChild(name: String): JavaNode? {
		var method: JavaNode? = null
		// A trailing ")" routes the lookup to overload resolution. Any other name takes the first
		// name match in set iteration order.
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
	private fun findMethod(signature: String): JavaMethod? {
		// The regex spans from the first "(" to the last ")". For example, "put(K,V)" gives the
		// name "put".
		val name = signature.replaceFirst("\\(.*\\)".toRegex(), "")
		var indexOf = signature.indexOf(')')
		// Finds the "(" that opens the first ")", so "put(K,V)" passes "(K,V)" to countParams.
		indexOf = signature.lastIndexOf('(', indexOf + 1)
		indexOf = countParams(signature.substring(indexOf))
		val methods = getChildren().filterIsInstance<JavaMethod>().filter { it.getName() == name }
		return methods.firstOrNull { it.getParameters().size == indexOf } ?: methods.firstOrNull()
	}

	override fun asView(context: AppContext, view: NodeView?): NodeView {
		// An existing JavaNodeView is reused by rebinding it to this node. Any other view is
		// replaced with a new one.
		return if (view is JavaNodeView) {
			view.setNode(this)
			view
		} else JavaNodeView(context, this)
	}

	override fun asView(context: AppContext, view: View?): View {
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

// Property forms of the accessors above, for Kotlin callers
var JavaNode.name: String
	get() = getName()
	set(value) = setName(value)
var JavaNode.flags: Int
	get() = getFlags()
	set(value) = setFlags(value)
var JavaNode.parent: JavaNode?
	get() = getParent()
	set(value) = setParent(value)
val JavaNode.children: Set<JavaNode>
	get() = getChildren()
/**
 * Recomputed on every read, so it throws the same way getQualifiedName does.
 */
val JavaNode.qualifiedName: String
	get() = getQualifiedName()
var JavaNode.path: String?
	get() = getPath()
	set(value) = setPath(value)
val JavaNode.context: JavaContext
	get() = getContext()
var JavaNode.doc: String?
	get() = getDoc()
	set(value) = setDoc(value)
var JavaNode.isDeprecated: Boolean
	get() = isDeprecated()
	set(value) = setDeprecated(value)

// A class is both a node and a type
var ClassDescriptor.name: String
	get() = getName()
	set(value) = setName(value)
var ClassDescriptor.qualifiedName: String
	get() = getQualifiedName()
	set(value) = setQualifiedName(value)
