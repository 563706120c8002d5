/*
 * Copy of a ZipEntry whose attributes and certificates fields are final and always null.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.jar.Attributes;
import java.util.zip.ZipEntry;

public class JarEntryInfo extends ZipEntry {
   public final Attributes attributes = null;
   public final Certificate[] certificates = null;

   public JarEntryInfo(ZipEntry entry) {
      super(entry);
   }
}
