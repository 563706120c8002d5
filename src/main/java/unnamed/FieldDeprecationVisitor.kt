/*
 * Field visitor that sets the deprecated flag on the given field descriptor when an annotation on
 * the field parses to a class named "Deprecated".
 */
package unnamed

import com.daltalin.lang.java.index.ClassParser
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.FieldVisitor

class FieldDeprecationVisitor(classParser: ClassParser, field: FieldDescriptor, api: Int) : FieldVisitor(api) {
    val classParser: ClassParser
    val metadata: FieldDescriptor

    init {
        this.classParser = classParser
        metadata = field
    }

    override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor? {
        val annotation = classParser.parseType(descriptor) as ClassDescriptor
        if (annotation.getName() == "Deprecated") metadata.setDeprecated(true)
        // Returning null means the annotation's element values are never visited.
        return null
    }
}
