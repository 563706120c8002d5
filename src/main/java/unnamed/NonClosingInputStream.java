/*
 * An InputStream wrapper whose close does nothing, so the wrapped stream stays open for its owner.
 * available and both read methods pass straight to the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class NonClosingInputStream extends InputStream {

    public final InputStream wrapped;

    public NonClosingInputStream(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final int available() throws IOException {
        return wrapped.available();
    }

    /**
     * The wrapped stream must be closed by whoever owns it.
     */
    @Override
    public final void close() {
        // NOP
    }

    @Override
    public final int read() throws IOException {
        return wrapped.read();
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        return wrapped.read(b, off, len);
    }

}
