package unnamed

import com.daltalin.lang.java.index.ClassParser

/**
 * Marks the class metadata deprecated when it sees an annotation type named Deprecated. Returning
 * null gives no sink for annotation values.
 */
class ClassDeprecationVisitor(classParser: ClassParser, metadata: ConstructorDescriptor, api: Int) : AnnotationVisitorBase(api) {
    val classParser: ClassParser
    val metadata: ConstructorDescriptor

    init {
        this.classParser = classParser
        this.metadata = metadata
    }

    override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationSink? {
        val annotation = ClassParser.parseTypeFrom(classParser, descriptor) as ClassDescriptor
        if (annotation.getName() == "Deprecated") metadata.setDeprecated(true)
        return null
    }
}
