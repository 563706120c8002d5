/*
 * Builds both names from the bound's own name or qualified name. When both bounds are set,
 * getBound() and describe() prefer the upper one.
 */
package com.daltalin.lang.java.index

import unnamed.ClassDescriptor

/**
 * A type argument "?", "? extends X" or "? super X".
 */
class WildcardType(context: JavaContext) : ClassDescriptor(context) {
	private var upperBound: ClassDescriptor? = null
	private var lowerBound: ClassDescriptor? = null

	fun setUpperBound(bound: ClassDescriptor) {
		upperBound = bound
	}

	fun setLowerBound(bound: ClassDescriptor) {
		lowerBound = bound
	}

	fun hasUpperBound(): Boolean = upperBound != null

	fun hasLowerBound(): Boolean = lowerBound != null

	fun getBound(): ClassDescriptor? = upperBound ?: lowerBound

	override fun getName(): String = describe { it.getName() }

	override fun getQualifiedName(): String = describe { it.getQualifiedName() }

	/**
	 * With an upper bound named "Number" this gives "? extends Number". With neither bound it
	 * gives "?".
	 */
	private fun describe(name: (ClassDescriptor) -> String): String = when {
		upperBound != null -> "? extends " + name(upperBound!!)
		lowerBound != null -> "? super " + name(lowerBound!!)
		else -> "?"
	}

	override fun getParent(): JavaNode? = null

	/**
	 * Only an upper bound serves as a supertype, so a lower-bounded or bare wildcard returns null.
	 */
	override fun getSuperClass(): ClassDescriptor? = upperBound
}
