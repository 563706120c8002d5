/*
 * Constant-pool item whose value field is an index; getByteValue looks up that integer in the
 * context and keeps its low eight bits, which toString prints.
 */
package unnamed;

public class ByteConstantItem extends ConstantItem {
   public int value;

   public ByteConstantItem(int value, ClassFileContext context) {
      super('B', context);
      this.value = value;
   }

   public byte getByteValue() {
      return (byte) this.context.getIntegerInfo(this.value);
   }

   public String toString() {
      return Byte.toString(this.getByteValue());
   }
}
