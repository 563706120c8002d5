package unnamed;

import java.security.cert.Certificate;
import java.util.jar.Attributes;

/**
 * attributes and certificates are final and null, so no instance carries either.
 */
public class JarEntryInfo extends ZipEntryBase {
   public final Attributes attributes = null;
   public final Certificate[] certificates = null;

   public JarEntryInfo(ZipEntryBase entry) {
      super(entry);
   }
}
