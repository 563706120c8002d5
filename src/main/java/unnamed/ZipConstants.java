/*
 * Fixed byte sequences for writing ZIP records: empty and zero fields, a four-byte one, and the
 * record signatures. Each is a four-byte little-endian array from ZipLong.
 */
package unnamed;

import org.apache.commons.compress.archivers.zip.ZipLong;

public class ZipConstants {
   public static final byte[] EMPTY = new byte[0];
   public static final byte[] ZERO_SHORT = new byte[]{0, 0};
   public static final byte[] ZERO_INT = new byte[]{0, 0, 0, 0};
   public static final byte[] ONE_INT = ZipLong.getBytes(1L);
   public static final byte[] LOCAL_FILE_HEADER_SIG;
   public static final byte[] DATA_DESCRIPTOR_SIG;
   public static final byte[] CENTRAL_FILE_HEADER_SIG;
   public static final byte[] EOCD_SIG;
   public static final byte[] ZIP64_EOCD_SIG;
   public static final byte[] ZIP64_EOCD_LOCATOR_SIG;

   static {
      LOCAL_FILE_HEADER_SIG = ZipLong.LFH_SIG.getBytes();
      DATA_DESCRIPTOR_SIG = ZipLong.DD_SIG.getBytes();
      CENTRAL_FILE_HEADER_SIG = ZipLong.CFH_SIG.getBytes();
      // These three signatures are given as plain numbers and converted the same way as the
      // ZipLong constants.
      EOCD_SIG = ZipLong.getBytes(101010256L);
      ZIP64_EOCD_SIG = ZipLong.getBytes(101075792L);
      ZIP64_EOCD_LOCATOR_SIG = ZipLong.getBytes(117853008L);
   }
}
