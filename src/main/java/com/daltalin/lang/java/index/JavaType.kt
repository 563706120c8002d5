package com.daltalin.lang.java.index

/**
 * A type as the index knows it: a class, a primitive, an array, a type variable or a wildcard.
 */
interface JavaType {
	fun getName(): String

	fun getQualifiedName(): String
}

/**
 * Property-style access for Kotlin callers.
 */
val JavaType.name: String
	get() = getName()
val JavaType.qualifiedName: String
	get() = getQualifiedName()
