package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.Parameterizable
import com.daltalin.lang.java.index.TypeParameter
import java.io.File
import java.lang.reflect.Modifier
import java.util.regex.Pattern

/**
 * Inherited members are exposed through children, so own-member views must filter on parent.
 */
class ClassDescriptor(context: JavaContext) : JavaNode(context), JavaType, Parameterizable, Cloneable {

  override var flags: Int = Modifier.PROTECTED

  // Resolved lazily from the qualified name when no parent has been set
  override var parent: JavaNode? = null
    get() {
      val qualName = this.fullName
      if (field == null && qualName != null) {
        field = context.findPackage(qualName.substring(0, qualName.lastIndexOf('.')))
      }
      return field
    }

  var superClass: ClassDescriptor? = null
    get() = field ?: if ((parent == null && name == "Object") || (parent != null && qualifiedName == "java.lang.Object")) {
      null
    } else TypeBound(context, "java.lang.Object")

  var typeParameters = ArrayList<TypeParameter>(0)

  var file: File? = null

  private var fullName: String? = null

  var interfaces = HashSet<ClassDescriptor>(0)

  val superClassName: String?
    get() = superClass?.qualifiedName

  val isAnnotation
    get() = superClass?.qualifiedName == "java.lang.annotation.Annotation"

  val isEnum
    get() = superClass?.qualifiedName == "java.lang.Enum"

  val isPlainClass
    get() = !isInterface && !isAnnotation && !isEnum

  val innerClasses: Collection<ClassDescriptor>
    get() = children.filterIsInstance<ClassDescriptor>()

  // Setting the qualified name also sets the simple name
  override var qualifiedName: String?
    get() = fullName ?: super.qualifiedName
    set(value) {
      // "a.b.C" gives name "C". A name without a dot is used whole, and null throws.
      fullName = value
      name = value!!.substring(value.lastIndexOf('.') + 1)
    }

  @Suppress("UNCHECKED_CAST")
  override val children: Set<JavaNode>
    get() = when {
      isInterface -> {
        val set = hashSetOf<JavaNode>().also { it.addAll(super.children) }
        interfaces.forEach{ set.addAll(it.children) }
        set
      }
      isPlainClass -> super.children + (superClass?.children ?: emptySet())
      else -> super.children
    }

    val methodChildren: Collection<JavaMethod>
      get() = children.filterIsInstance<JavaMethod>()

    val fieldChildren: Collection<FieldDescriptor>
      get() = children.filterIsInstance<FieldDescriptor>()
  
      val ownMembers
        get() = children.filter{it.parent === this }.toSet()
      val declaredFields
        get() = fieldChildren.filter { it.parent == this }
      val declaredMethods
        get() = methodChildren.filter { it.parent == this }
      val nestedClasses
        get() = innerClasses.filter { it.parent == this }

  val isInterface: Boolean
    get() = Modifier.isInterface(flags)

  val constructors: Collection<ConstructorDescriptor>
    get() = children.filter { it is ConstructorDescriptor && it.parent == this }.map { it as ConstructorDescriptor }

  fun findMethod(name: String): JavaMethod? {
    return methodChildren.firstOrNull { it.name == name }
  }

  /**
   * Methods are matched by name and argument count, e.g. "f(a, g(b, c))" gives "a, g()" and so 2
   * arguments. "f()" gives 0. With no count match, the first method with that name is returned.
   */
  fun findMethodBySignature(signature: String): JavaMethod? {
    val name = signature.substring(0, signature.indexOf('('))
    val params = signature.substring(signature.indexOf('(') + 1, signature.lastIndexOf(')'))
    var prep = StringBuilder(params)
    val r = Pattern.compile("\\(.+?\\)")
    // Empty nested parentheses so that only top-level commas are counted
    while (true) {
      val m = r.matcher(prep)
      if (!m.find()) break
      val start = m.start()
      val end = findMatchingParen(start, prep)
      // The parentheses are kept, and "()" does not match the pattern, so the loop ends.
      prep.delete(start + 1, end)
    }
    var i = 0
    for (j in prep.indices) if (prep[j] == ',') i++
    if (i > 0 || prep.isNotEmpty()) i++
    methodChildren.forEach {
      if (it.name == name && it.parameters.size == i) return it
    }
    return findMethod(name)
  }

  @Suppress("UNCHECKED_CAST")
  fun parseParameterized(args: String): PrimitiveType2 {
    return parameterize(
        args.splitTopLevel(" *, *", "<>").map { context.resolveType(it) } as List<ClassDescriptor>)
  }

  override fun getChild(name: String): JavaNode? {
    return when {
      "class" == name -> FieldDescriptor(context, "class", (context.findClass("java.lang.Class") as ClassDescriptor)).apply {
        flags = 9
        this.parent = this@ClassDescriptor
      }
      name.indexOf('(') != -1 -> findMethodBySignature(name)
      else -> super.getChild(name).takeIf { it != null && it !is JavaMethod }
    }
  }

  val staticMembers: List<JavaNode>
    get() = children.filter { it.isLocked }.plus(
      FieldDescriptor(context, "class", TypeBound(context, "java.lang.Class"))
        .also {
          it.flags = 9
          it.parent = this
        })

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
      return (super.clone() as ClassDescriptor).also {
        it.typeParameters = typeParameters.clone() as ArrayList<TypeParameter>
        it.interfaces = interfaces.clone() as HashSet<ClassDescriptor>
      }
    } catch (e: CloneNotSupportedException) {
      e.printStackTrace()
      throw RuntimeException(e)
    }
  }

  fun parameterize(args: List<ClassDescriptor>): PrimitiveType2 {
    return PrimitiveType2(this, args)
  }
}
