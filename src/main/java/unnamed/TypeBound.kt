/*
 * Stands for a type known only by its qualified name. The type is resolved through the JavaContext
 * on first query and falls back to java.lang.Object. Query methods delegate to the resolved node
 * and return false, null or empty results when nothing is found. Structural setters throw
 * UnsupportedOperationException, while setQualifiedName only replaces the stored name.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.TypeParameter

class TypeBound : ClassDescriptor {
    private var name: String
    private val resolvedLazy: Lazy<Any?>

    /**
     * The simple name is the part after the last dot, so "java.util.List" gives "List", and a name
     * without a dot is kept whole.
     */
    constructor(context: JavaContext, qualifiedName: String) : super(context) {
        name = qualifiedName
        setFlags(1)
        // Falls back to java.lang.Object when the class is not indexed
        resolvedLazy = lazy {
            context.findClass(getQualifiedName()) ?: context.findClass("java.lang.Object")
        }
        val dot = getQualifiedName().lastIndexOf('.')
        if (dot != -1)
            setName(getQualifiedName().substring(dot + 1))
        else
            setName(getQualifiedName())
    }

    override fun isInterface(): Boolean {
        return getResolvedType()?.isInterface() ?: false
    }

    private fun getResolvedType(): ClassDescriptor? {
        // Yields null when the resolved object is not a ClassDescriptor, and the callers then fall
        // back to their defaults.
        return getObj() as? ClassDescriptor
    }

    private fun getResolvedNode(): JavaNode? {
        return getObj() as? JavaNode
    }

    private fun getObj() = resolvedLazy.value

    override fun setTypeParameters(list: ArrayList<TypeParameter>) {
        throw UnsupportedOperationException()
    }

    override fun setParent(node: JavaNode?) {
        throw UnsupportedOperationException()
    }

    override fun getQualifiedName(): String {
        return name
    }

    /**
     * After the first query the resolved type is cached, so a later name change does not
     * re-resolve it.
     */
    override fun setQualifiedName(value: String) {
        name = value
    }

    override fun getChild(name: String): JavaNode? {
        return getResolvedNode()?.getChild(name)
    }

    override fun getOwnMembers(): Set<JavaNode> {
        return getResolvedType()?.getOwnMembers() ?: emptySet()
    }

    override fun getInterfaces(): HashSet<ClassDescriptor> {
        return getResolvedType()?.getInterfaces() ?: hashSetOf()
    }

    override fun getSuperClassName(): String? {
        return getResolvedType()?.getSuperClassName()
    }

    override fun getSuperClass(): ClassDescriptor? {
        return getResolvedType()?.getSuperClass()
    }

    override fun getTypeParameters(): ArrayList<TypeParameter> {
        return getResolvedType()?.getTypeParameters() ?: arrayListOf()
    }

    override fun isAnnotation(): Boolean {
        return getResolvedType()?.isAnnotation() ?: false
    }

    /**
     * Derived from the other three checks, so an unresolved type counts as a plain class.
     */
    override fun isPlainClass(): Boolean {
        return !isInterface() && !isAnnotation() && !isEnum()
    }

    override fun isEnum(): Boolean {
        return getResolvedType()?.isEnum() ?: false
    }

    override fun setInterfaces(set: HashSet<ClassDescriptor>) {
        throw UnsupportedOperationException()
    }

    override fun setSuperClass(superClass: ClassDescriptor?) {
        throw UnsupportedOperationException()
    }

    override fun getChildren(): Set<JavaNode> {
        return getResolvedNode()?.getChildren() ?: emptySet()
    }

    override fun getParent(): JavaNode? {
        return getResolvedNode()?.getParent()
    }
}
