/*
 * Array names are built by appending brackets to the element's names, so nesting stacks them.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaType

/**
 * An array of [elementType], named like "int[]".
 */
class ArrayType(val context: JavaContext, val elementType: JavaType) : JavaType {
	override fun getName(): String = elementType.getName() + "[]"

	/**
	 * An element qualified as java.lang.String gives java.lang.String[].
	 */
	override fun getQualifiedName(): String = elementType.getQualifiedName() + "[]"
}
