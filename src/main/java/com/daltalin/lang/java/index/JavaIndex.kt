package com.daltalin.lang.java.index

import unnamed.ClassDescriptor

/**
 * The root of a tree of packages and classes held in memory. Subclasses keep their symbols
 * elsewhere (a database) and override the lookups.
 */
open class JavaIndex @JvmOverloads constructor(context: JavaContext = JavaContext()) : JavaNode(context) {

	init {
		// The nodes of this index look their types up in this index first
		context.setIndex(this)
	}

	open fun hasNode(qualifiedName: String): Boolean {
		return findNode(qualifiedName) != null
	}

	/**
	 * The qualified name of the first class named [name], or null.
	 */
	open fun resolveQualifiedName(name: String): String? {
		return listQualifiedNames(name).firstOrNull()
	}

	/**
	 * The qualified names of all classes named [name], nested ones included.
	 */
	open fun listQualifiedNames(name: String): Collection<String> {
		val names = ArrayList<String>()
		val pending = ArrayList<JavaNode>(getChildren())
		while (pending.isNotEmpty()) {
			// Taken from the end, so the walk is depth-first. resolveQualifiedName's "first" is
			// the first found in this order, not alphabetical.
			val node = pending.removeAt(pending.size - 1)
			if (node is ClassDescriptor && node.getName() == name) names.add(node.getQualifiedName())
			if (node is JavaPackage || node is ClassDescriptor) {
				// Only children whose parent is this node are walked into.
				pending.addAll(node.getChildren().filter { it.getParent() === node })
			}
		}
		return names
	}

	open fun getNode(qualifiedName: String): JavaNode? {
		return findNode(qualifiedName)
	}

	/**
	 * Adds [clazz] under the package [pkg] ("a.b"), making the packages on the way.
	 */
	fun registerClass(pkg: String, clazz: ClassDescriptor) {
		var node: JavaNode = this
		for (part in pkg.split('.')) {
			// An existing child of that name is reused, whatever its kind.
			node = node.getChild(part) ?: JavaPackage(getContext()).also {
				it.setName(part)
				node.addChild(it)
			}
		}
		node.addChild(clazz)
	}
}
