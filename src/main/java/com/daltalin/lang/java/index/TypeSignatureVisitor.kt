/*
 * Builds a JavaType from a generic signature as ASM's SignatureVisitor walks it, and hands the
 * finished type to a listener that must be set before any callback reports. Base types and type
 * variables report at once; class types wait for visitEnd so their type arguments can be attached
 * first. Array elements and type arguments are parsed by a fresh child visitor whose listener
 * wraps the child's result and folds it into this visitor's currentType.
 */
package com.daltalin.lang.java.index

import unnamed.ArrayType
import org.objectweb.asm.signature.SignatureVisitor
import unnamed.ClassDescriptor as JavaClass
import unnamed.ListenerAdapter
import unnamed.ParameterizedType
import unnamed.TypeBound

class TypeSignatureVisitor(private val context: JavaContext) : SignatureVisitor(327680 /* ASM5 */) {
	private var listener: OnTypeVisitedListener? = null
	
	/**
	 * Holds the type built so far; it becomes a ParameterizedType on the first type argument.
	 */
	private var currentType : JavaType? = null
	
	override fun visitTypeVariable(name: String?) {
		currentType = TypeParameter(context, name!!)
		notifyListener()
	}
	
	/**
	 * Called for an unbounded wildcard '*', so a WildcardType with no bound is added.
	 */
	override fun visitTypeArgument() {
		val type = WildcardType(context)
		if (currentType !is ParameterizedType) currentType = ParameterizedType((currentType as JavaClass?)!!)
		(currentType as ParameterizedType).addTypeArg(type)
	}
	
	private fun notifyListener() {
		// Reporting with no listener set throws.
		val l = listener ?: throw IllegalStateException("Listener is not set")
		l.onTypeVisited(currentType!!)
	}
	
	/**
	 * The child visitor reports the argument's type; '+' makes it an upper bound, '-' a lower
	 * bound, and '=' uses it as the exact argument.
	 */
	override fun visitTypeArgument(wildcard: Char): SignatureVisitor? {
		val visitor = TypeSignatureVisitor(context)
		visitor.setListener { bound ->
			val type: JavaClass = when (wildcard) {
				'+' -> WildcardType(context).also { it.setUpperBound(bound as JavaClass) }
				'-' -> WildcardType(context).also { it.setLowerBound(bound as JavaClass) }
				'=' -> bound as JavaClass
				else -> throw IllegalArgumentException("Unknown wildcard $wildcard")
			}
			if (currentType !is ParameterizedType) currentType = ParameterizedType(currentType as JavaClass)
			(currentType as ParameterizedType).addTypeArg(type)
		}
		return visitor
	}
	
	/**
	 * Ends a class type, so the class and all type arguments collected since visitClassType are
	 * reported together.
	 */
	override fun visitEnd() = notifyListener()
	
	fun setListener(listener: (JavaType) -> Unit) {
		setListener(ListenerAdapter(listener))
	}
	
	fun setListener(listener: OnTypeVisitedListener) {
		this.listener = listener
	}
	
	override fun visitBaseType(descriptor: Char) {
		currentType = when (descriptor) {
			'V' -> JavaPrimitive.VOID
			'Z' -> JavaPrimitive.BOOLEAN
			'C' -> JavaPrimitive.CHAR
			'B' -> JavaPrimitive.BYTE
			'S' -> JavaPrimitive.SHORT
			'I' -> JavaPrimitive.INT
			'F' -> JavaPrimitive.FLOAT
			'J' -> JavaPrimitive.LONG
			'D' -> JavaPrimitive.DOUBLE
			else -> throw IllegalArgumentException("Unknown type $descriptor")
		}
		notifyListener()
	}
	
	/**
	 * The child reports the element type, and this visitor wraps it in an ArrayType and reports
	 * that; for "[[I" each level nests one more child.
	 */
	override fun visitArrayType(): SignatureVisitor? {
		val visitor = TypeSignatureVisitor(context)
		visitor.setListener {
			currentType = ArrayType(context, it)
			notifyListener()
		}
		return visitor
	}
	
	override fun visitClassType(name: String?) {
		// Both '/' and '$' become '.', so "java/util/Map$Entry" becomes "java.util.Map.Entry".
		currentType = TypeBound(context, name!!.replace('/', '.').replace('$', '.'))
	}
	
	interface OnTypeVisitedListener {
		fun onTypeVisited(type: JavaType)
	}
}
