/*
 * Keeps a method's signature parts in plain fields behind open getters and setters, so a subclass
 * may supply them another way. The extension properties at the end give Kotlin callers property
 * syntax over those same calls, so overrides are honoured there too. clone() goes deeper than the
 * field-by-field super clone for both lists.
 */
package com.daltalin.lang.java.index

import unnamed.ParameterDescriptor

/**
 * A method: its parameters, return type and type parameters. Shown as "name(T1, T2) : R".
 */
open class JavaMethod(context: JavaContext) : JavaNode(context), Parameterizable {
	/**
	 * Each starts empty with capacity 0. The setters keep the list they are given as it is, so the
	 * caller and this method share it.
	 */
	private var parameterList = ArrayList<ParameterDescriptor>(0)
	private var resultType: JavaType? = null
	private var typeParameterList = ArrayList<TypeParameter>(0)

	open fun getParameters(): ArrayList<ParameterDescriptor> = parameterList

	open fun setParameters(parameters: ArrayList<ParameterDescriptor>) {
		parameterList = parameters
	}

	open fun getReturnType(): JavaType? = resultType

	open fun setReturnType(returnType: JavaType?) {
		resultType = returnType
	}

	override fun getTypeParameters(): ArrayList<TypeParameter> = typeParameterList

	open fun setTypeParameters(typeParameters: ArrayList<TypeParameter>) {
		typeParameterList = typeParameters
	}

	/**
	 * The copy has its own parameter list and parameters, so their types can be rewritten.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun clone(): JavaMethod {
		// super.clone() copies fields as they are, so without the reassignments below, the copy
		// and this method would share their lists.
		return (super.clone() as JavaMethod).also { copy ->
			copy.parameterList = ArrayList(parameterList.map { it.clone() })
			// A new list, but it holds the same TypeParameter objects as this method's.
			copy.typeParameterList = typeParameterList.clone() as ArrayList<TypeParameter>
		}
	}

	override fun toString(): String {
		// A parameter with a null type shows as "?", e.g. "f(?, ?)" for two untyped parameters,
		// and a null return type leaves off the " : R" part.
		return getName() + parameterList.joinToString(", ", "(", ")") { it.getType()?.getName() ?: "?" } +
			(resultType?.let { " : " + it.getName() } ?: "")
	}
}

var JavaMethod.parameters: ArrayList<ParameterDescriptor>
	get() = getParameters()
	set(value) = setParameters(value)
var JavaMethod.returnType: JavaType?
	get() = getReturnType()
	set(value) = setReturnType(value)
var JavaMethod.typeParameters: ArrayList<TypeParameter>
	get() = getTypeParameters()
	set(value) = setTypeParameters(value)
