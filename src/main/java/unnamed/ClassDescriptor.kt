/*
 * Describes a Java class in the index as a JavaNode whose members are child nodes, while its
 * superclass, interfaces, type parameters, source file and qualified name sit in its own fields.
 * getChildren merges inherited members into what it returns, so methodChildren, fieldChildren,
 * innerClasses and findMethod also see inherited members. The declared and own filters keep only
 * nodes whose parent is this class. A class with no superclass set reports a TypeBound for
 * java.lang.Object, unless it is Object itself. Kotlin code reaches the getters and setters
 * through the extension properties at the end.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.Parameterizable
import com.daltalin.lang.java.index.TypeParameter
import com.daltalin.lang.java.index.children
import com.daltalin.lang.java.index.context
import com.daltalin.lang.java.index.flags
import com.daltalin.lang.java.index.name
import com.daltalin.lang.java.index.parameters
import com.daltalin.lang.java.index.parent
import com.daltalin.lang.java.index.qualifiedName
import java.io.File
import java.lang.reflect.Modifier
import java.util.regex.Pattern

open class ClassDescriptor(context: JavaContext) : JavaNode(context), JavaType, Parameterizable, Cloneable {

  init {
    // Every descriptor starts as protected; isInterface reads these same flags, so it stays false
    // until the flags are changed.
    flags = Modifier.PROTECTED
  }

  // Resolved lazily from the qualified name when no parent has been set
  override fun getParent(): JavaNode? {
      val qualName = this.fullName
      // For fullName "java.util.List" this asks the context for package "java.util"; once a parent
      // is stored, later calls skip the lookup.
      if (super.getParent() == null && qualName != null) {
        super.setParent(context.findPackage(qualName.substring(0, qualName.lastIndexOf('.'))))
      }
      return super.getParent()
    }

  /**
   * Null means no superclass was set, and getSuperClass then supplies the default.
   */
  private var superClassType: ClassDescriptor? = null

  /**
   * A superclass that was set wins; otherwise Object is recognized by its simple name when it has
   * no parent, or by its qualified name, and every other class gets a new TypeBound for
   * java.lang.Object on each call.
   */
  open fun getSuperClass(): ClassDescriptor? = superClassType ?: if ((parent == null && name == "Object") || (parent != null && qualifiedName == "java.lang.Object")) {
      null
    } else TypeBound(context, "java.lang.Object")

  open fun setSuperClass(superClass: ClassDescriptor?) {
    superClassType = superClass
  }

  private var typeParameterList = ArrayList<TypeParameter>(0)

  override fun getTypeParameters(): ArrayList<TypeParameter> = typeParameterList

  open fun setTypeParameters(typeParameters: ArrayList<TypeParameter>) {
    typeParameterList = typeParameters
  }

  private var sourceFile: File? = null

  open fun getFile(): File? = sourceFile

  open fun setFile(file: File?) {
    sourceFile = file
  }

  /**
   * Null until setQualifiedName runs; getQualifiedName and getParent then fall back to the
   * inherited behavior.
   */
  private var fullName: String? = null

  private var interfaceSet = HashSet<ClassDescriptor>(0)

  /**
   * Returns the stored set itself, so addInterface and callers change this descriptor's interfaces
   * directly.
   */
  open fun getInterfaces(): HashSet<ClassDescriptor> = interfaceSet

  open fun setInterfaces(interfaces: HashSet<ClassDescriptor>) {
    interfaceSet = interfaces
  }

  open fun getSuperClassName(): String? = superClass?.qualifiedName

  /**
   * Both checks read the superclass, so a class left with the default Object superclass is neither
   * an annotation nor an enum.
   */
  open fun isAnnotation() = superClass?.qualifiedName == "java.lang.annotation.Annotation"

  open fun isEnum() = superClass?.qualifiedName == "java.lang.Enum"

  open fun isPlainClass() = !isInterface && !isAnnotation && !isEnum

  val innerClasses: Collection<ClassDescriptor>
    get() = children.filterIsInstance<ClassDescriptor>()

  // Setting the qualified name also sets the simple name
  override fun getQualifiedName(): String = fullName ?: super.getQualifiedName()

  open fun setQualifiedName(value: String) {
      // "a.b.C" gives name "C". A name without a dot is used whole.
      fullName = value
      name = value.substring(value.lastIndexOf('.') + 1)
    }

  @Suppress("UNCHECKED_CAST")
  override fun getChildren(): Set<JavaNode> = when {
      // An interface gets its own children plus each interface's children, and those children in
      // turn include their own parents' members; any superclass is ignored here.
      isInterface -> {
        val set = hashSetOf<JavaNode>().also { it.addAll(super.getChildren()) }
        interfaces.forEach{ set.addAll(it.children) }
        set
      }
      // A plain class adds its superclass's children, which repeats up the chain; enums and
      // annotations keep only their own children.
      isPlainClass -> super.getChildren() + (superClass?.children ?: emptySet())
      else -> super.getChildren()
    }

    val methodChildren: Collection<JavaMethod>
      get() = children.filterIsInstance<JavaMethod>()

    val fieldChildren: Collection<FieldDescriptor>
      get() = children.filterIsInstance<FieldDescriptor>()
  
      open fun getOwnMembers(): Set<JavaNode> = children.filter{it.parent === this }.toSet()
      val declaredFields
        get() = fieldChildren.filter { it.parent == this }
      val declaredMethods
        get() = methodChildren.filter { it.parent == this }
      val nestedClasses
        get() = innerClasses.filter { it.parent == this }

  open fun isInterface(): Boolean = Modifier.isInterface(flags)

  /**
   * Unlike the other member views, this keeps only constructors declared here, never inherited
   * ones.
   */
  val constructors: Collection<ConstructorDescriptor>
    get() = children.filter { it is ConstructorDescriptor && it.parent == this }.map { it as ConstructorDescriptor }

  fun findMethod(name: String): JavaMethod? {
    // Searches inherited methods too and returns the first name match, so with overloads the
    // result depends on set order.
    return methodChildren.firstOrNull { it.name == name }
  }

  fun findMethodBySignature(signature: String): JavaMethod? {
    val name = signature.substring(0, signature.indexOf('('))
    val params = signature.substring(signature.indexOf('(') + 1, signature.lastIndexOf(')'))
    var prep = StringBuilder(params)
    // Matches only an opening parenthesis followed by a character other than ')', so a pair that
    // has already been emptied no longer matches and the loop can end.
    val r = Pattern.compile("\\([^)]")
    // Empty nested parentheses so that only top-level commas are counted
    while (true) {
      val m = r.matcher(prep)
      if (!m.find()) break
      val start = m.start()
      val end = findMatchingParen(start, prep)
      prep.delete(start + 1, end)
    }
    // Arity is the count of top-level commas plus one: "m(int, String)" gives 2, "m(int)" gives 1,
    // "m()" leaves 0. With no name and arity match, it falls back to a match by name alone.
    var i = 0
    for (j in prep.indices) if (prep[j] == ',') i++
    if (i > 0 || prep.isNotEmpty()) i++
    methodChildren.forEach {
      if (it.name == name && it.parameters.size == i) return it
    }
    return findMethod(name)
  }

  @Suppress("UNCHECKED_CAST")
  fun parseParameterized(args: String): ParameterizedType {
    return parameterize(
        splitIgnoringEnclosed(args, " *, *", "<>").map { context.resolveType(it) } as List<ClassDescriptor>)
  }

  override fun getChild(name: String): JavaNode? {
    return when {
      "class" == name -> FieldDescriptor(context, "class", (context.findClass("java.lang.Class") as ClassDescriptor)).apply {
        flags = 9
        this.parent = this@ClassDescriptor
      }
      // Names containing '(' are read as signatures; plain names never return a method, so methods
      // must be found by signature.
      name.indexOf('(') != -1 -> findMethodBySignature(name)
      else -> super.getChild(name).takeIf { it != null && it !is JavaMethod }
    }
  }

  /**
   * Filters the children by isLocked and always appends a new "class" field, typed here by a
   * TypeBound instead of the Class found by getChild.
   */
  val staticMembers: List<JavaNode>
    get() = children.filter { it.isLocked() }.plus(
      FieldDescriptor(context, "class", TypeBound(context, "java.lang.Class"))
        .also {
          it.flags = 9
          it.parent = this
        })

  /**
   * Adds the field as another child node.
   */
  fun setField(field: FieldDescriptor) {
    this.addChild(field)
  }

  fun addConstructor(constructor: ConstructorDescriptor) {
    this.addChild(constructor)
  }

  fun addMethod(method: JavaMethod) {
    this.addChild(method)
  }

  fun addInterface(interfaze: ClassDescriptor) {
    interfaces.add(interfaze)
  }

  @Suppress("UNCHECKED_CAST")
  public override fun clone(): ClassDescriptor {
    try {
      return (super<JavaNode>.clone() as ClassDescriptor).also {
        it.typeParameterList = typeParameterList.clone() as ArrayList<TypeParameter>
        it.interfaceSet = interfaceSet.clone() as HashSet<ClassDescriptor>
      }
    } catch (e: CloneNotSupportedException) {
      e.printStackTrace()
      throw RuntimeException(e)
    }
  }

  fun parameterize(args: List<ClassDescriptor>): ParameterizedType {
    return ParameterizedType(this, args)
  }
}

// Property forms of the accessors above, for Kotlin callers
var ClassDescriptor.superClass: ClassDescriptor?
  get() = getSuperClass()
  set(value) = setSuperClass(value)
var ClassDescriptor.typeParameters: ArrayList<TypeParameter>
  get() = getTypeParameters()
  set(value) = setTypeParameters(value)
var ClassDescriptor.file: File?
  get() = getFile()
  set(value) = setFile(value)
var ClassDescriptor.interfaces: HashSet<ClassDescriptor>
  get() = getInterfaces()
  set(value) = setInterfaces(value)
val ClassDescriptor.superClassName: String?
  get() = getSuperClassName()
val ClassDescriptor.isAnnotation: Boolean
  get() = isAnnotation()
val ClassDescriptor.isEnum: Boolean
  get() = isEnum()
val ClassDescriptor.isPlainClass: Boolean
  get() = isPlainClass()
val ClassDescriptor.isInterface: Boolean
  get() = isInterface()
val ClassDescriptor.ownMembers: Set<JavaNode>
  get() = getOwnMembers()
