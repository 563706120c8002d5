package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaType

/**
 * A method or constructor parameter. The name "?" stands for a parameter whose name is unknown.
 */
class ParameterDescriptor(context: JavaContext) : FieldDescriptor(context) {
	/**
	 * False unless setVarargs changes it.
	 */
	private var varargs = false

	constructor(context: JavaContext, name: String?, type: JavaType) : this(context) {
		// A null name becomes "?", the unknown-name marker.
		setName(name ?: "?")
		setType(type)
	}

	fun isVarargs(): Boolean = varargs

	fun setVarargs(varargs: Boolean) {
		this.varargs = varargs
	}

	override fun clone(): ParameterDescriptor {
		return super.clone() as ParameterDescriptor
	}
}

/**
 * Property form of isVarargs and setVarargs.
 */
var ParameterDescriptor.isVarargs: Boolean
	get() = isVarargs()
	set(value) = setVarargs(value)
