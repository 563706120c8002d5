/*
 * Walks a generic class signature through ASM's SignatureVisitor callbacks and records the results
 * on clazz. Each nested type (superclass, interface or bound) is parsed by a fresh
 * TypeSignatureVisitor, whose listener hands the resolved type back to clazz or to the current
 * type parameter. ASM reports each formal type parameter before its bounds, so the bounds that
 * follow belong to that parameter.
 */
package unnamed

import com.daltalin.lang.java.index.JavaContext
import com.daltalin.lang.java.index.JavaType
import com.daltalin.lang.java.index.TypeParameter
import com.daltalin.lang.java.index.TypeSignatureVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.signature.SignatureVisitor

internal class ClassSignatureVisitor(private val clazz: ClassDescriptor) : SignatureVisitor(Opcodes.ASM5) {
    private val context: JavaContext = clazz.getContext()
    /**
     * Holds the parameter most recently declared by visitFormalTypeParameter. The class and
     * interface bound callbacks add their types to it until the next parameter replaces it.
     */
    private var typeParameter: TypeParameter? = null


    override fun visitInterface(): SignatureVisitor {
        val visitor = TypeSignatureVisitor(context)
        visitor.setListener { interfaze: JavaType -> clazz.addInterface(interfaze as ClassDescriptor) }
        return visitor
    }

    override fun visitInterfaceBound(): SignatureVisitor {
        val visitor = TypeSignatureVisitor(context)
        visitor.setListener { bound: JavaType -> typeParameter!!.addBound(bound as ClassDescriptor) }
        return visitor
    }

    override fun visitSuperclass(): SignatureVisitor {
        val visitor = TypeSignatureVisitor(context)
        visitor.setListener { superClass: JavaType -> clazz.setSuperClass(superClass as ClassDescriptor) }
        return visitor
    }

    override fun visitFormalTypeParameter(name: String) {
        this.typeParameter = TypeParameter(context, name)
        clazz.getTypeParameters().add(typeParameter!!)
    }

    override fun visitClassBound(): SignatureVisitor {
        val visitor = TypeSignatureVisitor(context)
        visitor.setListener { bound: JavaType -> typeParameter!!.addBound(bound as ClassDescriptor) }
        return visitor
    }
}
