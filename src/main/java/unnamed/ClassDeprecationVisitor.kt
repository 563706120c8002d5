/*
 * Method visitor that marks the given constructor descriptor deprecated when the visited method
 * carries an annotation whose parsed class name is "Deprecated".
 */
package unnamed

import com.daltalin.lang.java.index.ClassParser
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.MethodVisitor

class ClassDeprecationVisitor(classParser: ClassParser, metadata: ConstructorDescriptor, api: Int) : MethodVisitor(api) {
    val classParser: ClassParser
    val metadata: ConstructorDescriptor

    init {
        this.classParser = classParser
        this.metadata = metadata
    }

    override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor? {
        val annotation = classParser.parseType(descriptor) as ClassDescriptor
        if (annotation.getName() == "Deprecated") metadata.setDeprecated(true)
        // Returning null tells ASM not to visit the annotation's values, since only its type
        // matters here.
        return null
    }
}
