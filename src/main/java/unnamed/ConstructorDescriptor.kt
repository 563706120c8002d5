package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaMethod

/**
 * A constructor: a method without a name of its own or a return type.
 */
class ConstructorDescriptor(context: JavaContext) : JavaMethod(context) {
	override fun clone(): ConstructorDescriptor {
		// This narrows the return type, so callers get a ConstructorDescriptor without a cast.
		return super.clone() as ConstructorDescriptor
	}
}
