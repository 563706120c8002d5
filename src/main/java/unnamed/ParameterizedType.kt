/*
 * Represents a generic class applied to type arguments by wrapping its ClassDescriptor, and most
 * queries are delegated to that class. getChildren clones each member of the generic class and
 * reparents the clone to this type. resolve then rewrites the type parameters in field, parameter
 * and return types to the arguments at the same positions. The delegating methods use !! on the
 * generic class, so the context-only constructor leaves an object that throws on those calls until
 * a generic class is set.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.TypeParameter
import com.daltalin.lang.java.index.WildcardType

class ParameterizedType : ClassDescriptor {
    constructor(context: JavaContext) : super(context)

    constructor(genericClass: ClassDescriptor) : this(genericClass.getContext()) {
        this.genericClass = genericClass
    }

    constructor(genericClass: ClassDescriptor, typeArgs: List<ClassDescriptor>) : this(genericClass) {
        setTypeArgs(typeArgs)
    }

    /**
     * Null only when the object was built with the context-only constructor.
     */
    private var genericClass: ClassDescriptor? = null
    /**
     * Positions line up with genericClass.getTypeParameters(), and resolve picks an argument by
     * that index.
     */
    private val typeArgs = mutableListOf<ClassDescriptor>()

    override fun isInterface(): Boolean = genericClass!!.isInterface()

    override fun setInterfaces(value: HashSet<ClassDescriptor>) {
        throw UnsupportedOperationException()
    }

    /**
     * Replaces all arguments, whereas addTypeArg appends one.
     */
    fun setTypeArgs(args: List<ClassDescriptor>) {
        typeArgs.clear()
        typeArgs += args
    }

    override fun setName(value: String) {
        throw UnsupportedOperationException()
    }

    /**
     * For Map with String and Integer this gives "Map<String, Integer>". With no arguments it
     * still gives "Map<>".
     */
    override fun getName(): String {
        return buildString {
            append(genericClass!!.getName())
            append('<')
            for (arg in typeArgs) {
                append(arg.getName())
                append(", ")
            }
            if (typeArgs.isNotEmpty()) {
                // Drops the trailing ", " left by the loop.
                delete(length - 2, length)
            }
            append('>')
        }
    }

    override fun getInterfaces(): HashSet<ClassDescriptor> = genericClass!!.getInterfaces()

    override fun getSuperClass(): ClassDescriptor? = genericClass!!.getSuperClass()

    override fun getQualifiedName(): String {
        val qualified = genericClass!!.getQualifiedName()
        // When the qualified name has no dot, the simple name is used but the arguments are still
        // qualified.
        return if (!qualified.contains(".")) {
            buildString {
                append(genericClass!!.getName())
                append('<')
                for (arg in typeArgs) {
                    append(arg.getQualifiedName())
                    append(", ")
                }
                if (typeArgs.isNotEmpty())
                    delete(length - 2, length)
                append('>')
            }
        } else {
            // The arguments are qualified too: "java.util.Map" with String, Integer gives
            // "java.util.Map<java.lang.String, java.lang.Integer>", which the index reads back.
            qualified + typeArgs.joinToString(", ", "<", ">") { it.getQualifiedName() }
        }
    }

    override fun isAnnotation(): Boolean = genericClass!!.isAnnotation()

    override fun isPlainClass(): Boolean = genericClass!!.isPlainClass()

    override fun isEnum(): Boolean = genericClass!!.isEnum()

    /**
     * Ignored, because the qualified name is always derived from the generic class and the
     * arguments.
     */
    override fun setQualifiedName(value: String) {
    }

    /**
     * Each call clones the members again and returns a new set. Members whose clone throws
     * CloneNotSupportedException are left out silently, and a member kind that resolveNode rejects
     * propagates IllegalArgumentException.
     */
    override fun getChildren(): HashSet<JavaNode> {
        val children = hashSetOf<JavaNode>()
        genericClass!!.getChildren().forEach {
            try {
                val node = it.clone()
                node.setParent(this)
                resolveNode(node)
                children += node
            } catch (e: CloneNotSupportedException) {
            }
        }
        return children
    }

    private fun resolveType(field: FieldDescriptor) {
        // A field or parameter with no type throws here, which aborts getChildren.
        val type = field.getType() ?: throw NullPointerException()
        field.setType(resolve(type))
    }

    private fun resolveTypeParams(constructorNode: ConstructorDescriptor) {
        for (param in constructorNode.getParameters())
            resolveType(param)
    }

    private fun resolveWildcard(type: WildcardType) {
        // Only one bound is rewritten, and the upper bound is checked first.
        if (type.hasUpperBound()) {
            val bound = type.getBound() as JavaType
            type.setUpperBound(resolve(bound) as ClassDescriptor)
        } else if (type.hasLowerBound()) {
            val bound = type.getBound() as JavaType
            type.setLowerBound(resolve(bound) as ClassDescriptor)
        }
    }

    private fun resolveMethod(method: JavaMethod) {
        for (param in method.getParameters())
            resolveType(param)
        val type = method.getReturnType() ?: throw NullPointerException()
        method.setReturnType(resolve(type))
    }

    /**
     * Rewrites the nested type's argument list in place, removing and reinserting at the same
     * index so order and size are kept. For example, inside List<Integer> with parameter E, a
     * member typed Collection<E> becomes Collection<Integer>.
     */
    private fun resolveArgs(type: ParameterizedType) {
        val args = type.typeArgs
        val size = args.size
        for (i in 0 until size) {
            val arg = args.removeAt(i)
            val resolved = resolve(arg) as ClassDescriptor
            args.add(i, resolved)
        }
    }

    // Replaces type parameters of the generic class by the matching type arguments
    protected fun resolve(type: JavaType): JavaType {
        // A nested parameterized type or wildcard is updated in place and returned as the same
        // object.
        if (type is ParameterizedType) {
            resolveArgs(type)
            return type
        }
        if (type is WildcardType) {
            resolveWildcard(type)
            return type
        }
        // Matches by name against the generic class's parameters. For Map<K, V> with arguments
        // String and Integer, V is found at index 1 and Integer is returned. If there are fewer
        // arguments than parameters, typeArgs[index] throws IndexOutOfBoundsException.
        if (type is TypeBound || type is TypeParameter) {
            val name = type.getName()
            var index = -1
            val list = genericClass!!.getTypeParameters()
            val size = list.size

            for (i in 0 until size) {
                if (name == list[i].getName()) {
                    index = i
                    break
                }
            }

            // Names that are not parameters of the generic class are returned unchanged.
            if (index == -1) {
                return type
            } else {
                return typeArgs[index]
            }
        }
        return type
    }

    fun addTypeArg(arg: ClassDescriptor) {
        typeArgs += arg
    }

    private fun resolveNode(node: JavaNode) {
        // Nested classes are passed to onTypeAdded, which does nothing here.
        if (node is ClassDescriptor) {
            onTypeAdded(node)
        } else if (node is FieldDescriptor) {
            resolveType(node)
        } else if (node is ConstructorDescriptor) {
            resolveTypeParams(node)
        } else if (node is JavaMethod) {
            resolveMethod(node)
        } else {
            throw IllegalArgumentException("Didn't expect a " + node::class.java.simpleName)
        }
    }

    protected fun onTypeAdded(type: ClassDescriptor) {
    }
}
