/*
 * Builds an index of a Java source file's classes, fields, constructors and methods from a
 * JavaParser syntax tree, rewriting type names into qualified names along the way. parseFile reads
 * a file, parse builds an error-tolerant CompilationUnit, and parseUnit records the package and
 * imports before passing each top-level type to parseMember, which dispatches by declaration kind
 * and recurses into nested members. Per-file state lives in file, source and fileIndex, which the
 * builders and qualifyName read through !!, so parseUnit must run before any of them. The
 * companion main indexes each file given on the command line into a database.
 */
package com.daltalin.lang.java.index

import android.annotation.TargetApi
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import com.github.javaparser.ast.Modifier
import com.github.javaparser.ast.type.PrimitiveType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.regex.Pattern
import kotlin.text.Regex
import com.github.javaparser.ast.CompilationUnit
import com.github.javaparser.ast.ImportDeclaration
import com.github.javaparser.ast.NodeList
import com.github.javaparser.ast.PackageDeclaration
import com.github.javaparser.ast.body.AnnotationDeclaration
import com.github.javaparser.ast.body.AnnotationMemberDeclaration
import com.github.javaparser.ast.body.BodyDeclaration
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration
import com.github.javaparser.ast.body.ConstructorDeclaration
import com.github.javaparser.ast.body.EnumConstantDeclaration
import com.github.javaparser.ast.body.EnumDeclaration
import com.github.javaparser.ast.body.FieldDeclaration
import com.github.javaparser.ast.body.MethodDeclaration
import com.github.javaparser.ast.body.Parameter
import com.github.javaparser.ast.type.ArrayType
import com.github.javaparser.ast.type.ClassOrInterfaceType
import com.github.javaparser.ast.type.Type
import com.github.javaparser.ast.type.TypeParameter as TypeParameterDeclaration
import com.github.javaparser.ast.type.VoidType
import com.github.javaparser.ast.type.WildcardType
import unnamed.ClassDescriptor as JavaClass
import unnamed.ConstructorDescriptor as JavaConstructor
import unnamed.FieldDescriptor as JavaField
import unnamed.IndexDatabase as ClassIndexStore
import unnamed.JavaSourceIndex as JavaSourceFile
import unnamed.ParameterDescriptor as JavaParameter
import unnamed.TypeBound as ClassReference
import unnamed.UsedModule
import unnamed.file
import unnamed.interfaces
import unnamed.isInterface
import unnamed.isVarargs
import unnamed.parseClassName
import unnamed.parsePackageName
import unnamed.splitIgnoringEnclosed
import unnamed.superClass
import unnamed.type
import unnamed.typeParameters

@TargetApi(Build.VERSION_CODES.N)
class JavaParser(private val context: JavaContext = JavaContext()) {
  /**
   * Replaced by each parseUnit call; every builder registers its nodes here through mapNode, and
   * qualifyName reads its package and main class.
   */
  private var fileIndex: JavaSourceFile? = null
  /**
   * Set only by parseFile; qualifyName uses its directory to detect sibling classes, and
   * parseClass stores it on each class.
   */
  private var file: File? = null
  
  @Throws(IOException::class)
  fun parseFile(file: File): JavaSourceFile {
    // Stored before parsing so the same-directory lookup in qualifyName and parseClass can see the
    // current file.
    this.file = file
    var input: FileInputStream? = null
    try {
      input = FileInputStream(file)
      val output = ByteArrayOutputStream()
      // The whole file is buffered in memory, then decoded with the platform default charset by
      // toString().
      input.copyTo(output)
      return parse(output.toString())
    } finally {
      // Runs even when parsing throws, so the stream is not left open.
      input?.close()
    }
  }
  
  /**
   * Raw text of the current unit, searched by qualifyName's fallbacks and passed to
   * UsedModule.resolve.
   */
  private var source: String? = null
  
  /**
   * Each parameter type goes through resolveType, so this depends on the per-file state being set.
   */
  fun parseParameters(parameters: List<Parameter>): ArrayList<JavaParameter> {
    return ArrayList(parameters.map {
      JavaParameter(context).apply {
        name = it.nameAsString
        type = resolveType(it.type)
        isVarargs = it.isVarArgs
      }
    })
  }
  
  /**
   * Every bound must resolve to a JavaClass, because resolveClass casts the resolved type.
   */
  fun parseTypeParameters(parameters: List<TypeParameterDeclaration>): ArrayList<TypeParameter> {
    return ArrayList(parameters.map {
      TypeParameter(context).apply {
        name = it.nameAsString
        it.typeBound.forEach { bound ->
          addBound(resolveClass(bound))
        }
      }
    })
  }
  
  fun parse(source: String): JavaSourceFile {
    val ret = ErrorTolerantParser.parseText(source)!!
    return parseUnit(ret, source)
  }
  
  fun parseUnit(cu: CompilationUnit, source: String): JavaSourceFile {
    this.source = source
    // A fresh index per call lets one parser instance be reused across many files.
    this.fileIndex = JavaSourceFile(context, source)
    // Runs before types are parsed, because qualifyName's same-directory branch builds names from
    // fileIndex.packageName.
    setPackage(cu.packageDeclaration.orElse(null))
    addImports(cu.imports)
    cu.types.forEach { member ->
      parseMember(member).let {
        // parseClass, parseAnnotation and parseEnum each return a one-element list holding a
        // JavaClass, so element 0 is the top-level type.
        fileIndex!!.addClass(it[0] as JavaClass)
      }
    }
    return fileIndex!!
  }
  
  fun resolveType(t: Type): JavaType {
    return context.findType(typeName(t))
  }
  
  /**
   * Nested arrays recurse through componentType; for int[][], the inner int[] gives "int[]" and
   * the outer level appends "[]", giving "int[][]".
   */
  fun typeName(t: Type): String {
    return when (t) {
      is ClassOrInterfaceType -> qualifyName(t.toString())
      is WildcardType -> qualifyName(t.toString())
      is PrimitiveType -> {
        when (t.getType()) {
          PrimitiveType.Primitive.BYTE -> "byte"
          PrimitiveType.Primitive.SHORT -> "short"
          PrimitiveType.Primitive.INT -> "int"
          PrimitiveType.Primitive.LONG -> "long"
          PrimitiveType.Primitive.FLOAT -> "float"
          PrimitiveType.Primitive.DOUBLE -> "double"
          PrimitiveType.Primitive.BOOLEAN -> "boolean"
          PrimitiveType.Primitive.CHAR -> "char"
        }
      }
      is VoidType -> {
        "void"
      }
      is ArrayType -> {
        // Only one "[]" is appended, so this relies on arrayLevel being non-zero for a genuine
        // array; the component type supplies its own brackets for nested levels.
        typeName(t.componentType) + if (t.arrayLevel != 0) "[]" else ""
      }
      else -> t.toString()
    }
  }
  
  
  /**
   * 当类名在别的包，或内部类在外部使用时使用
   */
  fun qualifyName(name: String): String {
    // Primitive names need no qualification.
    if (JavaPrimitive.isPrimitive(name)) {
      return name
    }
    // Peels one bracket pair per call. For "String[][]" it recurses on "String[]", then on
    // "String", and adds "[]" at each level.
    if (name.matches(Regex(".*?\\[.*?\\]"))) {
      return qualifyName(name.substring(0, name.lastIndexOf('['))) + "[]"
    }
    // For "Map<String, List<Integer>>", clazz is "Map" and generic is "String, List<Integer>".
    // Splitting skips commas nested inside <>, so the arguments are "String" and "List<Integer>",
    // and each is qualified on its own.
    if (name.matches(Regex(".+<.+>"))) {
      // class A<B, C[]>
      val clazz = name.substring(0, name.indexOf('<'))
      val generic = name.substring(name.indexOf('<') + 1, name.lastIndexOf('>'))
        .trim()
      val sb = StringBuilder()
      sb.append(qualifyName(clazz))
      // Map<String, String>
      sb.append('<')
      if (generic.isNotEmpty()) {
        splitIgnoringEnclosed(generic, " *, *", "<>")
          .forEach {
            sb.append(qualifyName(it))
            sb.append(", ")
          }
        // Removes the trailing ", " left by the loop.
        sb.delete(sb.length - 2, sb.length)
      }
      sb.append('>')
      return sb.toString()
    } else if (name.matches(Regex("\\?( +.+)?"))) {
      // ? super T
      val matcher = Pattern.compile("\\? +(extends|super) +(.+)").matcher(name)
      return if (matcher.find()) {
        "? " + matcher.group(1) + " " + qualifyName(matcher.group(2))
      } else {
        "?"
      }
    }
    // simple name
    return UsedModule.resolve(context, source!!, name) ?: run {
      // internal class imports or import class from same package
      if (DatabaseIndex.coreIndex.hasNode("java.lang.$name")) {
        return "java.lang.$name"
      } else if (file?.let {
        // Evaluates to false when no file is set, for example when parse was called directly.
        File(it.parent, "$name.java").exists()
      } ?: false) {
        // same directory
        return "${fileIndex!!.packageName}.${name}"
      } else if (Pattern
              .compile("(class|interface) +$name")
              .matcher(source!!)
              .find()
      ) {
        // A type declared in this source is treated as nested in the main class. Without a main
        // class, the package and class names are parsed from the raw text instead.
        return if (fileIndex!!.mainClass != null) {
          fileIndex!!.mainClass!!.qualifiedName + '.' + name
        } else {
          "${parsePackageName(source!!)}.${parseClassName(source!!)}.${name}"
        }
      } else {
        return name
      }
    }
    
  }
  
  fun setPackage(pkg: PackageDeclaration?) {
    // A file without a package declaration is recorded under "default".
    fileIndex!!.packageName = pkg?.nameAsString ?: "default"
  }
  
  fun addImports(imports: List<ImportDeclaration>) {
    imports.forEach {
      var name = it.nameAsString
      // nameAsString omits the asterisk, so ".*" is appended to tell on-demand imports apart from
      // single-type imports.
      if (it.isAsterisk) {
        name += ".*"
      }
      fileIndex!!.addImport(JavaImport(name))
    }
  }
  
  /**
   * Returns a list because one field declaration can declare several variables. Javadoc and the
   * deprecated flag are then copied to every node from that declaration. Unhandled kinds are
   * logged and produce an empty list, so they get no doc.
   */
  fun parseMember(member: BodyDeclaration<*>): List<JavaNode> {
    val res = ArrayList<JavaNode>()
    when (member) {
      is ClassOrInterfaceDeclaration -> res.add(parseClass(member))
      is AnnotationDeclaration -> res.add(parseAnnotation(member))
      is AnnotationMemberDeclaration -> res.add(parseAnnotationMethod(member))
      is EnumDeclaration -> res.add(parseEnum(member))
      is EnumConstantDeclaration -> res.add(parseEnumConstant(member))
      is FieldDeclaration -> res.addAll(parseFields(member))
      is ConstructorDeclaration -> res.add(parseConstructor(member))
      is MethodDeclaration -> res.add(parseMethod(member))
      else -> {
        System.err.println("Can't parse ${member::class.java.simpleName}")
        return emptyList()
      }
    }
    
    val comment = member.comment.orElse(null)
    if (comment != null && comment.isJavadocComment) {
      res.forEach { node ->
        node.doc = comment.asJavadocComment().parse().toText().trim()
      }
    }
    val anno = member.annotations.firstOrNull {
      // Compares only the annotation name as written, so a qualified spelling does not set the
      // flag.
      it.nameAsString == "Deprecated"
    }
    if (anno != null) {
      res.forEach { node ->
        node.isDeprecated = true
      }
    }
    
    return res
  }
  
  fun parseClass(clazz: ClassOrInterfaceDeclaration): JavaClass {
    val res = JavaClass(context)
    res.file = file
    res.name = clazz.nameAsString
    // Interfaces get the reflect INTERFACE bit (512) on top of their keyword modifiers.
    res.flags = toModifierFlags(clazz.modifiers) or if (clazz.isInterface) java.lang.reflect.Modifier.INTERFACE else 0
    res.typeParameters = parseTypeParameters(clazz.typeParameters)
    // For a class, the first extends entry becomes the superclass. For an interface, every extends
    // entry becomes an interface.
    clazz.extendedTypes.forEachIndexed { index, classOrInterfaceType ->
      if (index == 0 && !res.isInterface) {
        res.superClass = resolveClass(classOrInterfaceType)
      } else {
        res.addInterface(resolveClass(classOrInterfaceType))
      }
    }
    clazz.implementedTypes.forEach { res.addInterface(resolveClass(it)) }
    clazz.members.forEach { res.addChildren(parseMember(it)) }
    // Links the index node to its declaration.
    fileIndex!!.mapNode(res, clazz)
    return res
  }
  
  fun parseFields(fields: FieldDeclaration): Collection<JavaField> {
    // All variables in one declaration share its modifier flags, but each takes its own type from
    // field.getType().
    val res = ArrayList<JavaField>(2)
    val modifiers = toModifierFlags(fields.modifiers)
    fields.variables.forEach { field ->
      val f = JavaField(context)
      f.name = field.nameAsString
      f.flags = modifiers
      val type = field.getType()
      f.type = resolveType(type)
      res.add(f)
      fileIndex!!.mapNode(f, fields)
    }
    return res
  }
  
  fun parseConstructor(cons: ConstructorDeclaration): JavaConstructor {
    val res = JavaConstructor(context)
    res.flags = toModifierFlags(cons.modifiers)
    res.typeParameters = parseTypeParameters(cons.typeParameters)
    res.parameters = parseParameters(cons.parameters)
    fileIndex!!.mapNode(res, cons)
    return res
  }
  
  fun parseMethod(method: MethodDeclaration): JavaMethod {
    val res = JavaMethod(context)
    res.name = method.nameAsString
    res.flags = toModifierFlags(method.modifiers)
    res.typeParameters = parseTypeParameters(method.typeParameters)
    res.parameters = parseParameters(method.parameters)
    res.returnType = resolveType(method.type)
    fileIndex!!.mapNode(res, method)
    return res
  }
  
  fun parseAnnotation(anno: AnnotationDeclaration): JavaClass {
    val res = JavaClass(context)
    res.name = anno.nameAsString
    res.flags = toModifierFlags(anno.modifiers)
    // Annotation types are given java.lang.annotation.Annotation as their superclass.
    res.superClass = ClassReference(context, "java.lang.annotation.Annotation")
    anno.members.forEach {
      res.addChildren(parseMember(it))
    }
    fileIndex!!.mapNode(res, anno)
    return res
  }
  
  fun parseAnnotationMethod(member: AnnotationMemberDeclaration): JavaMethod {
    val res = JavaMethod(context)
    res.name = member.nameAsString
    res.returnType = resolveType(member.type)
    // public
    res.flags = 1
    fileIndex!!.mapNode(res, member)
    return res
  }
  
  fun parseEnum(enum: EnumDeclaration): JavaClass {
    val res = JavaClass(context)
    res.superClass = ClassReference(context, "java.lang.Enum")
    res.name = enum.nameAsString
    res.flags = toModifierFlags(enum.modifiers)
    // Constants are added before the other members, so they come first among the enum's children.
    enum.entries.forEach {
      res.addChild(parseEnumConstant(it))
    }
    enum.members.forEach {
      res.addChildren(parseMember(it))
    }
    fileIndex!!.mapNode(res, enum)
    return res
  }
  
  fun parseEnumConstant(const: EnumConstantDeclaration): JavaField {
    val res = JavaField(context)
    res.name = const.nameAsString
    // The parent must be an EnumDeclaration for this cast. The constant's type uses the enum's
    // simple name.
    val enum = const.parentNode.get()
    res.type = ClassReference(context, (enum as EnumDeclaration).nameAsString)
    // public static
    res.flags = 9
    fileIndex!!.mapNode(res, const)
    return res
  }
  
  /**
   * Callers must pass types that resolve to a JavaClass.
   */
  fun resolveClass(type: Type): JavaClass = resolveType(type) as JavaClass
  
  // flag values as in java.lang.reflect.Modifier
  fun toModifierFlags(set: NodeList<Modifier>): Int {
    // The flags of all modifiers are OR'd together. For example, public static final gives 1 | 8 |
    // 16 = 25. Keywords not listed, such as default or strictfp, add 0.
    return set.fold(0) { acc, mod ->
      acc or
          when (mod.keyword) {
            Modifier.Keyword.PUBLIC -> 1
            Modifier.Keyword.PROTECTED -> 4
            Modifier.Keyword.PRIVATE -> 2
            Modifier.Keyword.ABSTRACT -> 1024
            Modifier.Keyword.STATIC -> 8
            Modifier.Keyword.FINAL -> 16
            Modifier.Keyword.TRANSIENT -> 128
            Modifier.Keyword.VOLATILE -> 64
            Modifier.Keyword.SYNCHRONIZED -> 32
            Modifier.Keyword.NATIVE -> 256
            else -> 0
          }
    }
  }
  
  
  companion object {
    
    @JvmStatic
    @Throws(IOException::class)
    fun main(args: Array<String>) {
      // At least one source path and a database path are required.
      if (args.size < 2) {
        System.err.println("Invalid length of args")
        System.exit(1)
      }
      // The last argument is the database path, opened with write-ahead logging.
      val db = ClassIndexStore.openDatabase(args[args.size - 1], SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)
      
      // A single parser handles every file. Each parseFile call replaces its per-file state.
      val parser = JavaParser()
      
      // Covers every argument except the last, which is the database path.
      for (i in 0..(args.size - 2)) {
        parser.parseFile(File(args[i]))
          .classes
          .forEach { node ->
            ClassIndexStore.insertClass(node, db)
          }
      }
    }
  }
}
