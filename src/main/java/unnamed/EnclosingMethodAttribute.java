/*
 * Reads and builds a four-byte class-file attribute through Javassist. It holds a big-endian class
 * index at offset 0 and a method name-and-type index at offset 2, both pointing into the
 * attribute's constant pool. The getters turn these indices into names and descriptors. copy
 * rebuilds the attribute from those strings in another pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import javassist.bytecode.AttributeInfo;
import javassist.bytecode.ByteArray;
import javassist.bytecode.ConstPool;

public class EnclosingMethodAttribute extends AttributeInfo {
   public EnclosingMethodAttribute(ConstPool context, int nameIndex, DataInputStream stream) throws IOException {
      super(context, nameIndex, stream);
   }

   @Override
   public AttributeInfo copy(ConstPool context, Map classNames) {
      // Indices are only valid in their own pool, so copy adds the strings again; a zero method
      // index keeps the class-only form.
      return (AttributeInfo)(this.getMethodIndex() == 0 ? new EnclosingMethodAttribute(context, this.getClassName()) : new EnclosingMethodAttribute(context, this.getClassName(), this.getMethodNameOrClinit(), this.getMethodDescriptor()));
   }

   public int getClassIndex() {
      return ByteArray.readU16bit(this.get(), 0);
   }

   public String getClassName() {
      ConstPool context = this.getConstPool();
      return context.getClassInfo(this.getClassIndex());
   }

   public String getMethodDescriptor() {
      ConstPool context = this.getConstPool();
      return context.getUtf8Info(context.getNameAndTypeDescriptor(this.getMethodIndex()));
   }

   public int getMethodIndex() {
      return ByteArray.readU16bit(this.get(), 2);
   }

   public String getMethodNameOrClinit() {
      ConstPool context = this.getConstPool();
      int methodIndex = this.getMethodIndex();
      // Index zero stands for no enclosing method and is reported as <clinit>.
      return methodIndex == 0 ? "<clinit>" : context.getUtf8Info(context.getNameAndTypeName(methodIndex));
   }

   public EnclosingMethodAttribute(ConstPool context, String className, String methodName, String methodDescriptor) {
      super(context, "EnclosingMethod");
      int classIndex = context.addClassInfo(className);
      int methodIndex = context.addNameAndTypeInfo(methodName, methodDescriptor);
      // High byte first: class index 300 is written as 1, 44.
      this.set(new byte[]{(byte)(classIndex >>> 8), (byte)classIndex, (byte)(methodIndex >>> 8), (byte)methodIndex});
   }

   public EnclosingMethodAttribute(ConstPool context, String className) {
      super(context, "EnclosingMethod");
      int classIndex = context.addClassInfo(className);
      // Both method bytes are zero, marking no enclosing method.
      this.set(new byte[]{(byte)(classIndex >>> 8), (byte)classIndex, (byte)0, (byte)0});
   }
}
