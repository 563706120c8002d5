/*
 * Wraps a class-file LocalVariableTable attribute held as raw bytes: a 16-bit entry count followed
 * by 10-byte entries of five 16-bit fields each. adjustRanges patches the first two fields of each
 * entry in place when bytecode of a given length is inserted at an offset, and copy rebuilds the
 * bytes for another constant pool, re-adding name and descriptor strings there.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import javassist.bytecode.AttributeInfo;
import javassist.bytecode.ByteArray;
import javassist.bytecode.ConstPool;
import javassist.bytecode.Descriptor;

/**
 * Encodes the <code>LocalVariableTable</code> attribute for a method's code.
 */
public class LocalVariableTableAttribute extends AttributeInfo {
  public LocalVariableTableAttribute(ConstPool pool, String name,
                                     byte[] bytes) {
    super(pool, name, bytes);
  }

  public LocalVariableTableAttribute(ConstPool pool, int attr_length,
                                     DataInputStream input)
    throws IOException {
    super(pool, attr_length, input);
  }

  /**
   * Get the number of entries in the table.
   */
  public int getEntryCount() {
    return ByteArray.readU16bit(get(), 0);
  }

  /**
   * Shift entries that start after the offset and lengthen entries
   * that span it.
   */
  public void adjustRanges(int offset,
                           int length,
                           boolean offset_exclusive) {
    int entryCount = getEntryCount();
    for (int i = 0; i < entryCount; i++) {
      // Entry i starts after the 2-byte count at 2 + 10*i; for example entry 3 is at byte 32, with
      // its start pc at 32 and its length at 34.
      int j = 2 + (i*10);
      int startPc = ByteArray.readU16bit(get(),j);
      j += 2;
      int len = ByteArray.readU16bit(get(),j);

      // An entry starting at or before the offset stays put, unless offset_exclusive is set and it
      // starts exactly at a nonzero offset, in which case it is shifted like later entries.
      if (startPc <= offset &&
          !(offset_exclusive && startPc == offset && startPc != 0)) {
        // An entry left in place grows by length only when it extends past the offset, or ends
        // exactly at it under offset_exclusive; for example start 4, length 6, offset 8 and
        // inserted length 3 give a new length of 9.
        if (startPc+len > offset ||
            (offset_exclusive && startPc+len == offset)) {
          ByteArray.write16bit(len + length,get(),j);
        }
      } else {
        // Entries after the offset move forward by length; j-2 points back to their start pc
        // field.
        ByteArray.write16bit(startPc + length,get(),j-2);
      }
    }
  }

  /**
   * Copy the attribute to a new pool.
   */
  @Override
  public AttributeInfo copy(ConstPool new_cp, Map classMap) {
    byte[] bytes = get();
    byte[] new_bytes = new byte[bytes.length];
    ConstPool cp = getConstPool();

    LocalVariableTableAttribute newAttribute =
      newWithBytes(new_cp, new_bytes);

    int entryCount = ByteArray.readU16bit(bytes,0);
    // The count and the first two fields of each entry are copied unchanged, since they are plain
    // numbers rather than constant pool indexes.
    ByteArray.write16bit(entryCount,new_bytes,0);
    int src = 2;

    for (int i = 0; i < entryCount; i++) {
      int startPc = ByteArray.readU16bit(bytes,src);
      src += 2;
      int endPc = ByteArray.readU16bit(bytes,src);
      src += 2;
      int nameIndex = ByteArray.readU16bit(bytes,src);
      src += 2;
      int descIndex = ByteArray.readU16bit(bytes,src);
      src += 2;
      int sigIndex = ByteArray.readU16bit(bytes,src);
      src += 2;

      ByteArray.write16bit(startPc,new_bytes,src-10);
      ByteArray.write16bit(endPc,new_bytes,src-8);
      // Copy name.
      if (nameIndex != 0) {
        // Index 0 is kept as 0 rather than looked up; any other name is copied into new_cp, which
        // returns its index there.
        nameIndex = cp.copy(nameIndex,new_cp,null);
      }
      ByteArray.write16bit(nameIndex,new_bytes,src-6);

      // Copy descriptor (map classnames).
      if (descIndex != 0) {
        String descriptor = cp.getUtf8Info(descIndex);
        // Class names inside the descriptor are renamed through classMap before the string is
        // added to new_cp.
        descriptor = Descriptor.rename(descriptor,classMap);
        descIndex = new_cp.addUtf8Info(descriptor);
      }
      ByteArray.write16bit(descIndex,new_bytes,src-4);

      // The fifth field is written through unchanged, without being moved to new_cp.
      ByteArray.write16bit(sigIndex,new_bytes,src-2);
    }

    return newAttribute;
  }

  /**
   * Make a new attribute using the provided constant
   * pool and byte array.
   */
  public LocalVariableTableAttribute newWithBytes(ConstPool pool, byte[] bytes) {
    return new LocalVariableTableAttribute(pool, "LocalVariableTable", bytes);
  }
}
