/*
 * Describes a field in the index as a JavaNode with a name, modifier flags and a type. Lookups
 * through the field go to its type: children and named children come from the type when it is a
 * JavaNode, and are empty or null otherwise. Two descriptors are equal when both their names and
 * their types are equal.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.children
import com.daltalin.lang.java.index.flags
import com.daltalin.lang.java.index.name
import java.lang.reflect.Modifier

open class FieldDescriptor(context: JavaContext) : JavaNode(context), Cloneable {

	private var fieldType: JavaType? = null

	fun getType(): JavaType? = fieldType

	fun setType(type: JavaType?) {
		this.fieldType = type
	}

	constructor(context: JavaContext, name: String, type: JavaType) : this(context) {
		this.name = name
		this.type = type
	}

	constructor(context: JavaContext, name: String, type: JavaType, flags: Int) : this(context, name, type) {
		this.flags = flags
	}

	override fun equals(other: Any?): Boolean {
		return other is FieldDescriptor && this.name == other.name && this.type == other.type
	}

	override fun toString(): String {
		// Gives text such as "count : int" and needs a type; a null type throws
		// NullPointerException.
		return "${this.name} : ${this.type!!.name}"
	}

	override fun getChildren(): Set<JavaNode> =
		type.let { if (it is JavaNode) it.children else HashSet(0) }

	override fun getChild(name: String): JavaNode? {
		val type = this.type
		return if(type is JavaNode) type.getChild(name) else null
	}
	
  /**
   * Only the JavaNode clone runs here, so the clone shares the same type object.
   */
  public override fun clone(): FieldDescriptor {
    return super<JavaNode>.clone() as FieldDescriptor
  }
	
	/**
	 * Runs within the primary constructor, before the body of any secondary constructor, so the
	 * flags passed to the four-argument constructor replace this private default.
	 */
	init {
	  this.flags = Modifier.PRIVATE
	}
}

var FieldDescriptor.type: JavaType?
	get() = getType()
	set(value) = setType(value)
