/*
 * Mirrors XML element nesting on a stack of annotation sinks. Each start element pushes a child
 * sink obtained from the sink on top, and each end element pops that sink and finishes it.
 */
package unnamed;

import org.xml.sax.Attributes;

public final class MappingElementHandler extends AttributeHandler {
   public final MappingStack mappingStack;

   @Override
   public void startElement(String name, Attributes attributes) {
      AnnotationSink sink = (AnnotationSink) this.mappingStack.peek();
      // Null is pushed when there is no parent sink. This keeps pushes and pops paired, and it
      // means every element nested below also gets null.
      this.mappingStack.push(sink == null?null:sink.visitAnnotation(attributes.getValue("name"), attributes.getValue("desc")));
   }

   @Override
   public void endElement(String name) {
      AnnotationSink sink = (AnnotationSink) this.mappingStack.pop();
      if(sink != null) {
         sink.visitEnd();
      }

   }

   public MappingElementHandler(MappingStack mappingStack) {
      super(mappingStack);
      this.mappingStack = mappingStack;
   }
}
