/*
 * Buffers written bytes in a 64 KiB array and sends each full or flushed block downstream as a
 * chunk: a header byte of 1 for the first chunk and 2 afterward, a two-byte big-endian length
 * minus one, then the data. finish and close write any partial chunk followed by one zero byte;
 * finish also finishes the wrapped stream, and close closes it. The first IOException is kept in
 * ioException and rethrown by later writes, flushes and closes. Checked exceptions leave through
 * sneakyThrow without being declared.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import org.tukaani.xz.FinishableOutputStream;
import org.tukaani.xz.XZIOException;

public class ChunkedXzOutputStream extends FinishableOutputStream {
    public FinishableOutputStream out;

    public final byte[] singleByte;

    public final byte[] buffer;

    /**
     * Bytes waiting in buffer, from 0 to 65536; reaching 65536 emits a chunk at once, so a full
     * buffer never waits.
     */
    public int bufferUsed;

    public final DataOutputStream dataOut;

    /**
     * True until the first chunk is written; selects header byte 1 over 2.
     */
    public boolean firstChunk;

    public boolean finished;

    public IOException ioException;

    public ChunkedXzOutputStream(FinishableOutputStream out) {
        singleByte = new byte[1];
        buffer = new byte[65536];
        bufferUsed = 0;
        firstChunk = true;
        finished = false;
        ioException = null;
        if (out == null) {
            throw new NullPointerException();
        }
        this.out = out;
        this.dataOut = new DataOutputStream(out);
    }

    public static int getFilterId() {
        return 70;
    }

    @Override
    public void finish() {
        try {
            // finished is set only after both steps succeed, so a repeat call after success does
            // nothing, and one after a failure rethrows the stored error.
            if (!this.finished) {
                writeEndMarker();
                try {
                    // lets the compiler accept the IOException catch below
                    if (false) {
                        throw (IOException) null;
                    }
                    this.out.finish();
                } catch (IOException e) {
                    this.ioException = e;
                    throw e;
                }
                this.finished = true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void writeChunk() throws IOException {
        this.dataOut.writeByte(this.firstChunk ? 1 : 2);
        // The length is stored minus one, so a full 65536-byte block fits in 16 bits as 65535
        // (0xFFFF) and a 1-byte chunk as 0; callers never pass an empty buffer.
        this.dataOut.writeShort(this.bufferUsed - 1);
        this.dataOut.write(this.buffer, 0, this.bufferUsed);
        this.bufferUsed = 0;
        this.firstChunk = false;
    }

    @Override
    public void close() {
        try {
            // out is cleared after closing, so a later close skips this block and only rethrows
            // any stored error.
            FinishableOutputStream filterEncoderBase = this.out;
            if (filterEncoderBase != null) {
                if (!this.finished) {
                    try {
                        // lets the compiler accept the IOException catch below
                        if (false) {
                            throw (IOException) null;
                        }
                        writeEndMarker();
                    } catch (IOException e) {
                        // already recorded in ioException
                    }
                }
                try {
                    filterEncoderBase.close();
                } catch (IOException e) {
                    // Keeps the earliest error: a close failure is stored only when nothing failed
                    // before it.
                    if (this.ioException == null) {
                        this.ioException = e;
                    }
                }
                this.out = null;
            }
            if (this.ioException != null) {
                throw this.ioException;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void writeEndMarker() {
        try {
            if (this.ioException != null) {
                throw this.ioException;
            }
            if (this.finished) {
                throw new XZIOException("Stream finished or closed");
            }
            try {
                if (this.bufferUsed > 0) {
                    writeChunk();
                }
                // One zero byte follows the last chunk; chunk headers are only 1 or 2, so it
                // cannot be read as a header.
                this.out.write(0);
            } catch (IOException e) {
                this.ioException = e;
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void flush() {
        try {
            if (this.ioException != null) {
                throw this.ioException;
            }
            if (this.finished) {
                throw new XZIOException("Stream finished or closed");
            }
            try {
                if (this.bufferUsed > 0) {
                    writeChunk();
                }
                this.out.flush();
            } catch (IOException e) {
                this.ioException = e;
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void write(int b) {
        this.singleByte[0] = (byte) b;
        write(this.singleByte, 0, 1);
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        try {
            // off + len < 0 catches int overflow when both are large.
            if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length) {
                throw new IndexOutOfBoundsException();
            }
            if (this.ioException != null) {
                throw this.ioException;
            }
            if (this.finished) {
                throw new XZIOException("Stream finished or closed");
            }
            while (len > 0) {
                try {
                    // Copies only what fits: with 65000 bytes used and 1000 to write, 536 fill the
                    // buffer and emit a chunk, and the other 464 start the next one.
                    int copySize = Math.min(this.buffer.length - this.bufferUsed, len);
                    System.arraycopy(buf, off, this.buffer, this.bufferUsed, copySize);
                    off += copySize;
                    len -= copySize;
                    this.bufferUsed += copySize;
                    if (this.bufferUsed == this.buffer.length) {
                        writeChunk();
                    }
                } catch (IOException e) {
                    this.ioException = e;
                    throw e;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
