/*
 * Provides nine shared instances, one for each primitive name and void, each built once in the
 * companion with a context of their own. Lookups by name scan that fixed list. The overrides cut
 * every instance off from any tree: no parent, no superclass and no children.
 */
package com.daltalin.lang.java.index

import unnamed.ClassDescriptor

/**
 * One of the primitive types and void. They have no package, no supertype and no members.
 */
class JavaPrimitive private constructor(name: String) : ClassDescriptor(primitiveContext) {

	init {
		setQualifiedName(name)
	}

	override fun getParent(): JavaNode? = null

	override fun getSuperClass(): ClassDescriptor? = null

	override fun getChildren(): Set<JavaNode> = emptySet()

	companion object {
		// This must stay above the constants. Companion properties initialise in order, and each
		// constructor call below reads this one.
		private val primitiveContext = JavaContext()

		@JvmField val VOID = JavaPrimitive("void")
		@JvmField val BOOLEAN = JavaPrimitive("boolean")
		@JvmField val BYTE = JavaPrimitive("byte")
		@JvmField val CHAR = JavaPrimitive("char")
		@JvmField val SHORT = JavaPrimitive("short")
		@JvmField val INT = JavaPrimitive("int")
		@JvmField val FLOAT = JavaPrimitive("float")
		@JvmField val LONG = JavaPrimitive("long")
		@JvmField val DOUBLE = JavaPrimitive("double")

		private val all = listOf(VOID, BOOLEAN, BYTE, CHAR, SHORT, INT, FLOAT, LONG, DOUBLE)

		@JvmStatic fun voidType() = VOID
		@JvmStatic fun booleanType() = BOOLEAN
		@JvmStatic fun byteType() = BYTE
		@JvmStatic fun charType() = CHAR
		@JvmStatic fun shortType() = SHORT
		@JvmStatic fun intType() = INT
		@JvmStatic fun floatType() = FLOAT
		@JvmStatic fun longType() = LONG
		@JvmStatic fun doubleType() = DOUBLE

		@JvmStatic
		fun isPrimitive(name: String): Boolean = all.any { it.getName() == name }

		@JvmStatic
		fun forName(name: String): JavaPrimitive = all.first { it.getName() == name }
	}
}
