/*
 * Wraps a stream and reports end of stream once a given number of bytes has been read through it.
 * close does nothing, so the wrapped stream stays open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
    public final InputStream in;
    public long remaining;

    public LimitedInputStream(InputStream in, long limit) {
        this.in = in;
        remaining = limit;
    }

    @Override
    public void close() {

    }

    @Override
    public int read() throws IOException {
        if (remaining > 0) {
            --remaining;
            return in.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] data, int n, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }

        // Clamp the request. For example, len 100 with remaining 30 reads at most 30, and the cast
        // cannot overflow because remaining is below len here.
        int lenToRead = len > remaining ? (int) remaining : len;

        int bytesRead = in.read(data, n, lenToRead);
        // A negative result means end of stream and leaves the count unchanged.
        if (bytesRead >= 0) {
            remaining -= bytesRead;
        }
        return bytesRead;
    }
}
