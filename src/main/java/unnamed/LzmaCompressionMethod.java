/*
 * A compression method that passes 4 to its base class and 7 to its encoder adapter, and wraps
 * both stream directions with an X86BcjFilter seeded from startOffset. The output side builds the
 * filter with true, the input side with false.
 */
package unnamed;

import java.io.InputStream;

import org.tukaani.xz.FilterEncoder;

public class LzmaCompressionMethod extends CompressionMethod {
   public LzmaCompressionMethod() {
      super(4);
   }

   @Override
   public FilterEncoder getFilterEncoder() {
      return new FilterEncoderAdapter(this, 7L);
   }

   @Override
   public InputStream wrapInputStream(InputStream base) {
      return new DecompressingInputStream(base, new X86BcjFilter(false, this.startOffset));
   }

   @Override
   public FilterEncoderBase wrapOutputStream(FilterEncoderBase base) {
      return new CompressingOutputStream(base, new X86BcjFilter(true, this.startOffset));
   }
}
