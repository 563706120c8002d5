package com.daltalin.lang.java.index

import unnamed.ClassDescriptor
import unnamed.TypeBound

/**
 * A type variable such as T in List<T>. Without a written bound its bound is java.lang.Object.
 */
class TypeParameter(context: JavaContext) : ClassDescriptor(context) {
	private val boundList = ArrayList<ClassDescriptor>(1)

	constructor(context: JavaContext, name: String) : this(context) {
		setName(name)
	}

	fun addBound(bound: ClassDescriptor) {
		boundList.add(bound)
	}

	fun getBounds(): List<ClassDescriptor> {
		// The Object fallback is made anew on each call and never stored, so a later addBound
		// takes its place.
		return if (boundList.isEmpty()) listOf(TypeBound(getContext(), "java.lang.Object")) else boundList
	}

	override fun getQualifiedName(): String = getName()

	override fun getParent(): JavaNode? = null

	/**
	 * The first bound is the supertype, e.g. Object for a bare T.
	 */
	override fun getSuperClass(): ClassDescriptor? = getBounds()[0]
}

val TypeParameter.bounds: List<ClassDescriptor>
	get() = getBounds()
