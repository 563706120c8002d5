/*
 * Adapts java.util.zip.CRC32 to DigestBase with a four-byte digest. update feeds bytes to the
 * checksum, and digest returns the checksum value and then starts a new one.
 */
package unnamed;

import java.util.zip.CRC32;

public class Crc32Digest extends DigestBase {
    public final CRC32 crc = new CRC32();

    public Crc32Digest() {
        this.digestSize = 4;
        this.algorithmName = "CRC32";
    }

    @Override
    public void update(byte[] buffer, int offset, int length) {
        this.crc.update(buffer, offset, length);
    }

    @Override
    public byte[] digest() {
        // getValue returns the unsigned 32-bit value in a long, so only the low four bytes are
        // used. For example, 0x12345678 gives the bytes 78 56 34 12.
        long value = this.crc.getValue();
        // checksum as little-endian bytes
        byte[] result = new byte[]{(byte)((int)value), (byte)((int)(value >>> 8)), (byte)((int)(value >>> 16)), (byte)((int)(value >>> 24))};
        // Resetting here means each digest covers only the bytes given since the previous digest.
        this.crc.reset();
        return result;
    }
}
