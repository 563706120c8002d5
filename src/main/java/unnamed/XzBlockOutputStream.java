package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.tukaani.xz.FilterEncoder;
import org.tukaani.xz.UnsupportedOptionsException;
import org.tukaani.xz.XZIOException;

/**
 * Writes one XZ block: the header when constructed, then filtered data, and on finish the padding
 * and the check value.
 */
public class XzBlockOutputStream extends FilterEncoderBase {

    public final OutputStream out;
    public final DigestBase check;
    public final CountingOutputStream counter;
    public final int headerSize;
    public final long sizeLimit;
    public long bytesWritten;
    public FilterEncoderBase filterChain;
    public final byte[] singleByte = new byte[1];

    public XzBlockOutputStream(OutputStream out, FilterEncoder[] arr, DigestBase check) 
	throws IOException {
		bytesWritten = 0L;
        this.out = out;
        this.check = check;
        counter = new CountingOutputStream(out);
        filterChain = counter;
        // Wrap from the last filter to the first, so data passes the first filter first.
        for (int J = arr.length - 1; J >= 0; J--) {
            filterChain = arr[J].a(filterChain);
		}
        // Header: size byte (filled in below), filter count - 1, then each filter's id and properties.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Placeholder for the size byte, which is overwritten once the padded length is known.
        bos.write(0);
        bos.write(arr.length - 1);
        for (int j = 0; j < arr.length; ++j) {
            XzHeaderWriter.writeVarInt(bos, arr[j].g());
            final byte[] f = arr[j].f();
            XzHeaderWriter.writeVarInt(bos, f.length);
            bos.write(f);
		}
        // Pad the header to a multiple of four bytes.
        while((bos.size() & 3) != 0) {
            bos.write(0);
		}
        final byte[] bArr = bos.toByteArray();
        // Four more bytes follow the header for its checksum.
        headerSize = bArr.length + 4;
        // Headers larger than 1024 bytes are rejected as unsupported options.
        if (headerSize > 1024) {
            throw new UnsupportedOptionsException();
		}
        // Stores the full header size divided by four, minus one. For example, a 12-byte body
        // gives a 16-byte header and the stored value 3.
        bArr[0] = (byte)(bArr.length / 4);
        out.write(bArr);
        XzHeaderWriter.writeChecksum(out, bArr);
        // 9223372036854775804 is the largest multiple of four not above Long.MAX_VALUE.
        // Subtracting the header and check sizes keeps the block's total size representable as a
        // long.
        sizeLimit = 9223372036854775804L - headerSize - check.getSize();
	}

	@Override
	public void finish() {
		try {
            filterChain.finish();
            checkLimits();
            // Pad the compressed data to a multiple of four bytes.
            for (long pos = counter.getBytesWritten(); (pos & 3L) != 0L; ++pos) {
                out.write(0);
			}
            out.write(check.finish());
		}
		catch (Throwable t) {
			// Lets finish propagate an IOException without declaring it.
			throw rethrow(t);
		}
	}

	public long getUncompressedSize() {
		return bytesWritten;
	}
	
	public long getTotalSize() {
        return ((long)headerSize) + counter.getBytesWritten() + check.getSize();
	}

	public final void checkLimits() throws XZIOException {
        // A negative count means the long counter wrapped.
        if (counter.getBytesWritten() < 0L || counter.getBytesWritten() > sizeLimit || bytesWritten < 0L) {
            throw new XZIOException("XZ Stream has grown too big");
		}
		return;
	}

	@Override
	public void flush() throws IOException{
        filterChain.flush();
        checkLimits();
	}
	
	@Override
	public void write(int b) throws IOException{
        singleByte[0] = (byte)b;
        write(singleByte, 0, 1);
	}
	
	@Override
	public void write(byte[] buf, int off, int len) throws IOException{
        // The check is computed over the uncompressed input, not over the filtered output.
        filterChain.write(buf, off, len);
        check.update(buf, off, len);
        bytesWritten += (long)len;
        checkLimits();
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
