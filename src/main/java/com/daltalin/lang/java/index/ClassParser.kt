/*
 * Builds a searchable index of Java classes from compiled .class files and jars, writing it into
 * an SQLite database. parseFile opens each input and hands every class stream to parseStream.
 * There, ASM's ClassReader calls visit first and then visitField and visitMethod, which build a
 * ClassDescriptor in currentClass. parseStream then writes the collected classes in one
 * transaction and empties the list. currentClass, classes and classFile are shared across these
 * callbacks, so visit must run before any member callback for the same class.
 */
package com.daltalin.lang.java.index

import android.database.sqlite.SQLiteDatabase
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern
import java.util.zip.ZipInputStream
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.FieldVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import unnamed.ArrayType
import unnamed.ClassDescriptor
import unnamed.ConstructorDescriptor
import unnamed.ClassDeprecationVisitor as ConstructorDescriptorVisitor
import unnamed.FieldDescriptor
import unnamed.FieldDeprecationVisitor as FieldDescriptorVisitor
import unnamed.IndexDatabase
import unnamed.MethodDeprecationVisitor as MethodDescriptorVisitor
import unnamed.ParameterDescriptor
import unnamed.SignatureAnalyzer
import unnamed.TypeBound

// ASM9, so that classes of Java 11 and later (nest members, records, sealed types) can be read
class ClassParser(private val database: SQLiteDatabase) : ClassVisitor(Opcodes.ASM9) {
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun main(vararg args: String) {
            // Command-line entry: the last argument is the database path, and each earlier
            // argument is a class or jar file to parse.
            if (args.size < 2) {
                System.err.println("Invalid length of args")
                System.exit(1)
            }
            val database = IndexDatabase.openDatabase(args[args.size - 1], SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)
            val parser = ClassParser(database)
            parser.verbose = true
            for (i in 0 until args.size - 1) {
                parser.parseFile(File(args[i]))
            }
            database.close()
        }
    }

    val context = JavaContext()
    private var verbose = false
    private val classes = ArrayList<ClassDescriptor>()
    lateinit var currentClass: ClassDescriptor
    private var classFile: File? = null

    /**
     * Turns one JVM type descriptor into a JavaType. For example, "[I" becomes an ArrayType of int
     * through recursion on the rest, and "Ljava/util/Map$Entry;" becomes a TypeBound named
     * "java.util.Map.Entry".
     */
    fun parseType(type: String): JavaType {
        if (type.length == 1) {
            return when (type[0]) {
                'V' -> JavaPrimitive.voidType()
                'Z' -> JavaPrimitive.booleanType()
                'B' -> JavaPrimitive.byteType()
                'C' -> JavaPrimitive.charType()
                'S' -> JavaPrimitive.shortType()
                'I' -> JavaPrimitive.intType()
                'F' -> JavaPrimitive.floatType()
                'J' -> JavaPrimitive.longType()
                'D' -> JavaPrimitive.doubleType()
                else -> throw IllegalArgumentException("Unknown type $type")
            }
        } else if (type.startsWith("[")) {
            return ArrayType(context, parseType(type.substring(1)))
        } else if (type.startsWith("L")) {
            val m = Pattern.compile("L(.*);").matcher(type)
            m.find()
            val name: String = m.group(1).replace("/|\\$".toRegex(), ".")
            return TypeBound(context, name)
        } else {
            throw IllegalArgumentException("Unknown type $type")
        }
    }

    @Throws(IOException::class)
    fun parseFile(file: File) {
        // Recorded before parsing so visit can attach the source file to every class read from it.
        classFile = file
        if (file.name.endsWith(".class")) {
            parseStream(FileInputStream(file))
        } else if (file.name.endsWith(".jar")) {
            val stream = ZipInputStream(BufferedInputStream(FileInputStream(file)))
            try {
                while (true) {
                    val entry = stream.nextEntry ?: break
                    if (!entry.name.endsWith(".class")) {
                        continue
                    }
                    // The zip stream is positioned at the current entry, so ClassReader reads just
                    // that class.
                    parseStream(stream)
                }
            } finally {
                try {
                    stream.close()
                } catch (ex: IOException) {
                }

            }
        } else {
            throw IllegalArgumentException("Only jar and class files can be parsed")
        }
    }

    @Throws(IOException::class)
    fun parseStream(stream: InputStream) {
        val reader = ClassReader(stream)
        reader.accept(this, 0)
        // Classes collected during accept are inserted together. If an insert throws,
        // endTransaction runs without success having been set, so the batch is not committed.
        database.beginTransaction()
        try {
            for (cls in classes) {
                IndexDatabase.insertClass(cls, false, database)
            }
            classes.clear()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun visit(version: Int, access: Int, name: String, signature: String?, superName: String?, interfaces: Array<String>) {
        currentClass = ClassDescriptor(context)
        currentClass.setFile(classFile)
        currentClass.setFlags(access)
        // Slashes and '$' both become dots, so "java/util/Map$Entry" gives "java.util.Map.Entry"
        // with simple name "Entry". A class in the default package such as "Foo" is stored as
        // "default.Foo".
        var fqn = (name
            .replace('/', '.')
            .replace('$', '.'))
        if (!fqn.contains("."))
            fqn = "default.$name"
        currentClass.setQualifiedName(fqn)
        if (verbose)
            println("Adding $fqn")
        currentClass.setName(
            if (fqn.lastIndexOf('.') == -1)
                fqn
            else
                fqn.substring(fqn.lastIndexOf('.') + 1)
        )

        // A generic signature, when present, describes the supertypes. Otherwise the erased
        // superName and interfaces are used. Per the JVM specification, superName is null only for
        // java.lang.Object.
        if (signature != null) {
            SignatureAnalyzer.INSTANCE.analyzeClass(signature, currentClass)
        } else {
            if (superName != null)
                currentClass.setSuperClass(
                    TypeBound(context,
                        superName
                            .replace('/', '.')
                            .replace('$', '.')
                    )
                )
            for (it in interfaces)
                currentClass.addInterface(
                    TypeBound(context, it.replace('/', '.').replace('$', '.'))
                )
        }
        classes.add(currentClass)
    }

    override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor? {
        val annotation = parseType(descriptor) as ClassDescriptor
        when {
            // Only the simple name is compared, so an annotation named Deprecated from any package
            // flags the class.
            annotation.name == "Deprecated" ->
                // flag deprecated classes
                currentClass.setDeprecated(true)
        }
        // Returning null skips the annotation's values.
        return null
    }

    /**
     * Inner-class attributes are ignored. A nested class is indexed when its own class file is
     * visited.
     */
    override fun visitInnerClass(
        name: String,
        outerName: String?,
        innerName: String?,
        access: Int
    ) {
    }

    override fun visitField(access: Int, name: String, desc: String, signature: String?, value: Any?): FieldVisitor {
        val field = FieldDescriptor(context)
        field.setName(name)
        field.setFlags(access)
        // The generic signature is preferred, and the erased descriptor is used only when there is
        // none.
        if (signature != null) {
            SignatureAnalyzer.INSTANCE.analyzeField(signature, field)
        } else {
            field.setType(parseType(desc))
        }
        currentClass.setField(field)
        return FieldDescriptorVisitor(this, field, 327680)
    }

    override fun visitMethod(access: Int, name: String, desc: String, signature: String?, exceptions: Array<String>?): MethodVisitor? {
        // "<init>" is a constructor. The other angle-bracket name, "<clinit>", is the static
        // initializer and is not indexed.
        if (name == "<init>")
            return createConstructor(access, name, desc, signature, exceptions)
        else if (name.startsWith("<"))
            return null
        val method = JavaMethod(context)
        method.setName(name)
        method.setFlags(access)

        if (signature != null) {
            SignatureAnalyzer.INSTANCE.analyzeMethod(signature, method)
        } else {
            method.setParameters(parseParameters(desc))
            // The return type is everything after ')', so "(ILjava/lang/String;)V" yields "V",
            // which is void.
            val returnType = desc.substring(desc.indexOf(')') + 1)
            method.setReturnType(parseType(returnType))
        }
        currentClass.addMethod(method)
        return MethodDescriptorVisitor(this, method, 327680)
    }

    fun parseParameters(desc: String): ArrayList<ParameterDescriptor> {
        val startIndex = desc.indexOf('(') + 1
        val endIndex = desc.indexOf(')')
        val paramaters = desc.substring(startIndex, endIndex)
        // The lazy match makes each object type stop at its first ';'. For example,
        // "I[Ljava/lang/String;J" yields int, String[] and long. Names are null because
        // descriptors carry no parameter names.
        val m = Pattern.compile("\\[*(L.*?;|\\w)").matcher(paramaters)
        val result = ArrayList<ParameterDescriptor>()
        while (m.find()) {
            result.add(ParameterDescriptor(context, null, parseType(m.group())))
        }
        return result
    }

    fun createConstructor(access: Int, name: String, desc: String, signature: String?, exceptions: Array<String>?): MethodVisitor {
        val constructor = ConstructorDescriptor(context)
        constructor.setFlags(access)
        // Constructors have no return type, so only the parameters come from the descriptor.
        if (signature != null) {
            SignatureAnalyzer.INSTANCE.analyzeConstructor(signature, constructor)
        } else {
            constructor.setParameters(parseParameters(desc))
        }
        currentClass.addConstructor(constructor)
        return ConstructorDescriptorVisitor(this, constructor, 327680)
    }

    /**
     * The source file name is not recorded.
     */
    override fun visitSource(source: String?, debug: String?) {}
}
