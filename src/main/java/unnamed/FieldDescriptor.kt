package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaType
import java.lang.reflect.Modifier

class FieldDescriptor(context: JavaContext) : JavaNode(context), Cloneable {

	var type: JavaType? = null

	constructor(context: JavaContext, name: String, type: JavaType) : this(context) {
		this.name = name
		this.type = type
	}

	constructor(context: JavaContext, name: String, type: JavaType, flags: Int) : this(context, name, type) {
		this.flags = flags
	}

	override fun equals(other: Any?): Boolean {
		// Only name and type count. Flags and parent are ignored.
		return other is FieldDescriptor && this.name == other.name && this.type == other.type
	}

	override fun toString(): String {
		// This throws when type is null.
		return "${this.name} : ${this.type!!.name}"
	}

	override val children: Set<JavaNode>
		get() = type.let { if (it is JavaNode) it.children else HashSet(0) }

	override fun getChild(name: String): JavaNode? {
		val type = this.type
		return if(type is JavaNode) type.getChild(name) else null
	}
	
  public override fun clone(): FieldDescriptor {
    return super.clone() as FieldDescriptor
  }
	
	/**
	 * This runs before any secondary constructor body, so an explicit flags argument wins over
	 * PRIVATE.
	 */
	init {
	  this.flags = Modifier.PRIVATE
	}
}
