/*
 * Reads zip archive entries from a stream through the base class and wraps each raw entry in a
 * JarEntryInfo. getNextEntry delegates to getNextZipEntry.
 */
package unnamed;

import java.io.InputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;

public class ZipArchiveReader extends ArchiveStreamBase {
   public ZipArchiveReader(InputStream stream) {
      super(stream);
   }

   public ZipArchiveReader(InputStream stream, String encoding) {
      super(stream, encoding);
   }

   public static boolean matches(byte[] signature, int length) {
      return ArchiveStreamBase.matches(signature, length);
   }

   @Override
   public ArchiveEntry getNextEntry() {
      return getNextZipEntry();
   }

   public JarEntryInfo getNextZipEntry() {
      ZipEntryBase entry = readNextEntry();
      // A null from readNextEntry is passed back as null rather than wrapped.
      return entry == null ? null : new JarEntryInfo(entry);
   }
}
