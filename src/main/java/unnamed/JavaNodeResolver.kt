package unnamed

import com.daltalin.lang.java.index.ErrorTolerantParser
import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaMethod
import com.daltalin.lang.java.index.JavaNode
import com.daltalin.lang.java.index.JavaPackage
import com.daltalin.lang.java.index.JavaParser
import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.TypeParameter
import com.daltalin.lang.java.index.qualifiedName
import com.daltalin.lang.java.index.returnType
import com.github.javaparser.ast.CompilationUnit
import com.github.javaparser.ast.Node
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration
import com.github.javaparser.ast.body.Parameter
import com.github.javaparser.ast.body.VariableDeclarator
import com.github.javaparser.ast.type.Type

/**
 * Resolves an expression chain such as ["a", "b()", "c"] (from ExpressionLexer.splitChain) in
 * [code] at [caret] to the node whose children complete the next part. A value (a variable, a
 * method result, this) resolves to a field-like node whose children are its type's members; a
 * class name resolves to the class (static access); a package name to the package.
 */
class JavaNodeResolver(private val context: JavaContext, private val caret: Int, private val code: String) {
	private val parser = JavaParser(context)
	/**
	 * null when the code can't be parsed; then only new expressions and class or package names
	 * resolve.
	 */
	private val unit: CompilationUnit? = ErrorTolerantParser.parseText(code)
	private val source: JavaSourceIndex? = unit?.let { parser.parseUnit(it, code) }

	fun resolve(chain: List<String>): JavaNode? {
		if (chain.isEmpty()) return null
		// Parts are trimmed. An empty chain, or any part that doesn't resolve, gives null.
		var node = resolveFirst(chain[0].trim()) ?: return null
		for (part in chain.drop(1)) {
			node = resolveNext(node, part.trim()) ?: return null
		}
		return node
	}

	private fun resolveFirst(part: String): JavaNode? {
		val enclosing = enclosingClass()
		// The order sets shadowing: a local variable wins over a field, a field over a class, and
		// a class over a package.
		return when {
			part == "this" -> enclosing?.let { value("this", it) }
			part == "super" -> enclosing?.superClass?.let { value("super", it) }
			// "new Foo(1)" gives the type Foo, taken from the text after "new " up to '('.
			part.startsWith("new ") -> value(part, context.findType(qualify(parser.qualifyName(part.substring(4).substringBefore('(').trim()))))
			// A call is looked up only among the enclosing class's members.
			part.endsWith(")") -> (enclosing?.getChild(part) as? JavaMethod)?.let { value(part, it.returnType) }
			else -> declaredType(part)?.let { value(part, it) }
				?: (enclosing?.getChild(part) as? FieldDescriptor)
				?: context.findClass(qualify(parser.qualifyName(part)))
				?: context.findNode(part)
		}
	}

	private fun resolveNext(node: JavaNode, part: String): JavaNode? {
		if (part.startsWith("[")) {
			val type = (node as? FieldDescriptor)?.type
			// An index part needs an array-typed value; anything else gives null.
			return if (type is ArrayType) value(part, type.elementType) else null
		}
		if (node is JavaPackage) return node.getChild(part) ?: context.findNode(node.qualifiedName + "." + part)
		// Methods and fields become values of their type; other members are returned as they are.
		return when (val member = node.getChild(part)) {
			is JavaMethod -> value(part, member.returnType)
			is FieldDescriptor -> value(part, member.type)
			else -> member
		}
	}

	/**
	 * A value of [type]; a simple type name the source parser could not place is looked up again
	 * in the source's package.
	 */
	private fun value(name: String, type: JavaType?): JavaNode? {
		val resolved = if (type is TypeParameter && qualify(type.getName()).contains('.')) context.findType(qualify(type.getName())) else type
		return resolved?.let { FieldDescriptor(context, name, it) }
	}

	/**
	 * The type of the last local variable, parameter or field named [name] declared before the
	 * caret.
	 */
	private fun declaredType(name: String): JavaType? {
		val unit = unit ?: return null
		val declarations = unit.findAll(VariableDeclarator::class.java).filter { it.nameAsString == name }.map { it to it.type } +
			unit.findAll(Parameter::class.java).filter { it.nameAsString == name }.map { it to it.type }
		// The declaration with the latest start before the caret wins.
		val last = declarations.filter { isBeforeCaret(it.first) }.maxByOrNull { offsetOf(it.first) } ?: return null
		return context.findType(qualify(parser.typeName(last.second as Type)))
	}

	/**
	 * A name the parser left simple is tried in the source's own package.
	 */
	private fun qualify(name: String): String {
		val local = source?.packageName + "." + name
		return if (!name.contains('.') && context.hasClass(local)) local else name
	}

	/**
	 * The innermost class whose body is still open at the caret.
	 */
	private fun enclosingClass(): ClassDescriptor? {
		val unit = unit ?: return null
		val declaration = unit.findAll(ClassOrInterfaceDeclaration::class.java).filter {
			val start = offsetOf(it)
			// An unclosed body counts as open, so a class still being typed encloses the caret.
			val open = code.indexOf('{', start)
			start in 0 until caret && open in 0 until caret &&
				findClosingEncloser("{}", open, code).let { end -> end == -1 || end >= caret }
		}.maxByOrNull { offsetOf(it) } ?: return null
		// The descriptor is matched to the declaration by identity.
		return source?.nodeMap?.entries?.firstOrNull { it.value === declaration }?.key as? ClassDescriptor
	}

	private fun isBeforeCaret(node: Node): Boolean = offsetOf(node) in 0 until caret

	private fun offsetOf(node: Node): Int {
		val begin = node.begin.orElse(null) ?: return -1
		val lineStart = LineOffsetsKt.getLineStart(code, begin.line - 1)
		return if (lineStart == -1) -1 else lineStart + begin.column - 1
	}
}
