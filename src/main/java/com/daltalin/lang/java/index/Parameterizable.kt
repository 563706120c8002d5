package com.daltalin.lang.java.index

/**
 * A declaration that takes type parameters: a class, a constructor or a method.
 */
interface Parameterizable {
	/**
	 * JavaMethod returns its own list, so changes to it change the method.
	 */
	fun getTypeParameters(): ArrayList<TypeParameter>
}
