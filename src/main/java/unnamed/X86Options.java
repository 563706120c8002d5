/*
 * Supplies this compression method's stream wrappers. Both directions wrap the next stage with an
 * X86Converter that starts at the inherited startOffset and differs only in its direction flag,
 * and createEncoder adapts this options object into a FilterEncoder.
 */
package unnamed;

import java.io.InputStream;

import org.tukaani.xz.FilterEncoder;

public class X86Options extends CompressionMethod {

    public X86Options() {
        super(4);
    }

    @Override
    public FilterEncoderBase wrapEncoder(FilterEncoderBase next) {
        // true selects encoding, so output bytes are converted before they reach the next encoder.
        X86Converter x86Converter = new X86Converter(true, startOffset);
        CompressingOutputStream out = new CompressingOutputStream(next, x86Converter);
        return out;
    }

    @Override
    public InputStream wrapDecoder(InputStream next) {
        // false selects decoding, which undoes the encoder's conversion on bytes read from the
        // inner stream.
        X86Converter x86Converter = new X86Converter(false, startOffset);
        DecompressingInputStream in = new DecompressingInputStream(next, x86Converter);
        return in;
    }

    @Override
    public FilterEncoder createEncoder() {
        FilterEncoderAdapter encoder = new FilterEncoderAdapter(this, 5L);
        return encoder;
    }


}
