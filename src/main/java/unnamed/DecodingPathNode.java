/*
 * Presents another PathNode as its decompressed content. getInputStream wraps the parent's stream
 * in an Apache Commons Compress decompressor. The node's name comes from FileManager's decoding of
 * the parent name, and its path is the parent path plus that name. The node always reports itself
 * as a file that cannot be deleted, with last-modified 0 and size -1.
 */
package unnamed;

import com.daltalin.filemanager.FileManager;
import com.daltalin.filemanager.PathNode;

import java.io.BufferedInputStream;

import org.apache.commons.compress.compressors.CompressorStreamFactory;
import java.io.InputStream;

public final class DecodingPathNode extends PathNode {

    /***************************************************************************************
     * Variables
     **************************************************************************************/
    public final PathNode parent;

    /***************************************************************************************
     * Constructors
     **************************************************************************************/
    public DecodingPathNode(final PathNode parent) {
        super();
        // The parent must be non-null, because every accessor below dereferences it.
        Checks.checkNotNull(parent, "parent");
        this.parent = parent;
    }

    /***************************************************************************************
     * InputStream Methods
     **************************************************************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream() {
        // The first attempt uses the stream type FileManager reports for the parent. Each attempt
        // is buffered, since Commons Compress format auto-detection needs a stream that supports
        // mark and reset.
        final CompressorStreamFactory factory = new CompressorStreamFactory();
        try {
            return factory.createCompressorInputStream(FileManager.Companion.getStreamType(this.getParent()), new BufferedInputStream(this.getParent().getInputStream()));
        } catch (final Exception error) {
            // Retry without the type from the parent; give up with null if that fails too.
            try {
                // The fallback opens a fresh parent stream, because the first attempt may already
                // have read from its stream. The factory then picks the format from the leading
                // signature bytes. Callers must handle a null return.
                return factory.createCompressorInputStream(new BufferedInputStream(this.getParent().getInputStream()));
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /***************************************************************************************
     * Methods
     **************************************************************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return FileManager.Companion.getDecodedName(this.getParent().getName());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public PathNode getParent() {
        return this.parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath() {
        // A parent path "/x" and a decoded name "n" give "/x/n", so the decoded node sits beneath
        // the compressed file.
        return this.getParent().getPath() + "/" + this.getName();
    }

    /***************************************************************************************
     * boolean Methods
     **************************************************************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFile() {
        return !this.isDirectory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDirectory() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete() {
        return false;
    }

    /***************************************************************************************
     * long Methods
     **************************************************************************************/
    /**
     * {@inheritDoc}
     */
    @Override
    public long getLastModified() {
        return 0L;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize() {
        // -1 means the size is not known; callers must not treat it as a byte count.
        return -1L;
    }
}
