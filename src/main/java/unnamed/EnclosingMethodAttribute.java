package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The info holds two big-endian u16 indexes: the class first, then the method name-and-type. A
 * method index of 0 means none.
 */
public class EnclosingMethodAttribute extends AttributeInfo {
   public EnclosingMethodAttribute(ClassFileContext context, int nameIndex, DataInputStream stream) throws IOException {
      super(context, nameIndex, stream);
   }

   @Override
   public AttributeInfo copy(ClassFileContext context, Map classNames) {
      // Rebuilds the attribute in the target context. A zero method index stays zero instead of
      // being resolved.
      return (AttributeInfo)(this.getMethodIndex() == 0 ? new EnclosingMethodAttribute(context, this.getClassName()) : new EnclosingMethodAttribute(context, this.getClassName(), this.getMethodNameOrClinit(), this.getMethodDescriptor()));
   }

   public int getClassIndex() {
      return ByteReader.readU16(this.getInfo(), 0);
   }

   public String getClassName() {
      ClassFileContext context = this.getContext();
      return context.getClassInfo(this.getClassIndex());
   }

   public String getMethodDescriptor() {
      ClassFileContext context = this.getContext();
      return context.getUtf8Info(context.getNameAndTypeDescriptor(this.getMethodIndex()));
   }

   public int getMethodIndex() {
      return ByteReader.readU16(this.getInfo(), 2);
   }

   public String getMethodNameOrClinit() {
      ClassFileContext context = this.getContext();
      int methodIndex = this.getMethodIndex();
      // Index 0 is reported as "<clinit>" rather than looked up.
      return methodIndex == 0 ? "<clinit>" : context.getUtf8Info(context.getNameAndTypeName(methodIndex));
   }

   public EnclosingMethodAttribute(ClassFileContext context, String className, String methodName, String methodDescriptor) {
      super(context, "EnclosingMethod");
      int classIndex = context.addClassInfo(className);
      int methodIndex = context.addNameAndTypeInfo(methodName, methodDescriptor);
      // Big-endian split. Class index 300 becomes the bytes 1 and 44.
      this.setInfo(new byte[]{(byte)(classIndex >>> 8), (byte)classIndex, (byte)(methodIndex >>> 8), (byte)methodIndex});
   }

   public EnclosingMethodAttribute(ClassFileContext context, String className) {
      super(context, "EnclosingMethod");
      int classIndex = context.addClassInfo(className);
      this.setInfo(new byte[]{(byte)(classIndex >>> 8), (byte)classIndex, (byte)0, (byte)0});
   }
}
