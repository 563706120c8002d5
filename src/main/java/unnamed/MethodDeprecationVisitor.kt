/*
 * Method visitor that flags the given JavaMethod as deprecated once it meets an annotation whose
 * descriptor, parsed by the ClassParser, names a class called "Deprecated".
 */
package unnamed

import com.daltalin.lang.java.index.ClassParser
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.MethodVisitor
import com.daltalin.lang.java.index.JavaMethod

class MethodDeprecationVisitor(classParser: ClassParser, method: JavaMethod, api: Int) : MethodVisitor(api) {
    val classParser: ClassParser
    val method: JavaMethod
    
    init {
        this.classParser = classParser
        this.method = method
    }

    override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor? {
        val annotation = classParser.parseType(descriptor) as ClassDescriptor
        if (annotation.getName() == "Deprecated") method.setDeprecated(true)
        // Returning null tells ASM not to visit the annotation's element values.
        return null
    }
}
