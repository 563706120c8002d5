package com.daltalin.lang.java.index

import unnamed.ArrayType
import unnamed.ClassDescriptor
import unnamed.ParameterizedType
import unnamed.QualifiedPackage
import unnamed.TypeBound

/**
 * Looks symbols up across the indexes a piece of code sees: the indexes added as children (e.g.
 * the file being edited), the project's index, then the shared core index.
 */
class JavaContext {
	private val children = ArrayList<JavaIndex>()
	private var index: JavaIndex? = null

	fun setIndex(index: JavaIndex?) {
		this.index = index
	}

	fun addChild(index: JavaIndex) {
		children.add(index)
	}

	private val indexes: List<JavaIndex>
		get() {
			val list = ArrayList<JavaIndex>()
			for (candidate in children + listOfNotNull(index, DatabaseIndex.coreIndex)) {
				// Children come first, then this context's index, then the core index. An index
				// reached twice is kept once, compared by identity.
				if (list.none { it === candidate }) list.add(candidate)
			}
			return list
		}

	/**
	 * A class, package or member by qualified name. A package found in several indexes comes back
	 * as one node that merges their children.
	 */
	fun findNode(qualifiedName: String): JavaNode? {
		// A class wins over a package of the same name, and a package merged across indexes wins
		// over a single index's node.
		findClass(qualifiedName)?.let { return it }
		findPackage(qualifiedName)?.let { return it }
		for (index in indexes) {
			index.findNode(qualifiedName)?.let { return it }
		}
		return null
	}

	fun findClass(qualifiedName: String): JavaNode? {
		for (index in indexes) {
			val node = index.findNode(qualifiedName)
			if (node is ClassDescriptor) return node
		}
		return null
	}

	fun findPackage(qualifiedName: String): JavaNode? {
		val found = indexes.filter { it.findNode(qualifiedName) is JavaPackage }
		return when (found.size) {
			0 -> null
			1 -> found[0].findNode(qualifiedName)
			else -> QualifiedPackage(this, qualifiedName, found)
		}
	}

	fun hasClass(qualifiedName: String): Boolean {
		return findClass(qualifiedName) != null
	}

	/**
	 * The qualified names of the classes with the simple name [simpleName], in every index.
	 */
	fun findClasses(simpleName: String): Collection<String> {
		val names = LinkedHashSet<String>()
		for (index in indexes) {
			// Only names some index resolves as a class are kept. The LinkedHashSet keeps
			// first-seen order and drops duplicates between indexes.
			index.listQualifiedNames(simpleName).filterTo(names) { hasClass(it) }
		}
		return names
	}

	/**
	 * Reads a type as the index writes it: "int", "java.lang.String[]", "java.util.Map<K, V>",
	 * "? extends T", "T" (a type variable: a name without a dot) or a qualified class name.
	 */
	fun findType(name: String): JavaType {
		val type = name.trim()
		return when {
			JavaPrimitive.isPrimitive(type) -> JavaPrimitive.forName(type)
			// Checked before '>' so List<T>[] is an array of List<T>. Each level strips one "[]":
			// int[][] is an array of an array of int.
			type.endsWith("[]") -> ArrayType(this, findType(type.substring(0, type.length - 2)))
			// Varargs are read as arrays.
			type.endsWith("...") -> ArrayType(this, findType(type.substring(0, type.length - 3)))
			type.startsWith("?") -> WildcardType(this).also {
				val bound = type.substring(1).trim()
				if (bound.startsWith("extends ")) {
					// 8 and 6 are the lengths of "extends " and "super ". The cast throws
					// ClassCastException if the bound is not a ClassDescriptor.
					it.setUpperBound(findType(bound.substring(8)) as ClassDescriptor)
				} else if (bound.startsWith("super ")) {
					it.setLowerBound(findType(bound.substring(6)) as ClassDescriptor)
				}
			}
			type.endsWith(">") -> {
				// Splitting at the first '<' and the last '>' keeps nested arguments such as
				// Map<K, List<V>> whole for parseParameterized.
				val generic = TypeBound(this, type.substring(0, type.indexOf('<')))
				val args = type.substring(type.indexOf('<') + 1, type.lastIndexOf('>')).trim()
				if (args.isEmpty()) ParameterizedType(generic) else generic.parseParameterized(args)
			}
			// A name without a dot is taken as a type variable, so an unqualified class name is
			// read as one too.
			!type.contains('.') -> TypeParameter(this, type)
			else -> TypeBound(this, type)
		}
	}

	fun resolveType(name: String): JavaType {
		return findType(name)
	}

	companion object {
		@JvmStatic
		fun normalizeName(name: String): String {
			return name.trim()
		}
	}
}
