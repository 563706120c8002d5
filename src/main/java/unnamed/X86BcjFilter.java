/*
 * Rewrites 24-bit branch offsets stored in little-endian 4-byte words, converting between relative
 * and absolute form. The encoder adds the word's stream position and the decoder subtracts it.
 * bcjPos carries that position across calls, starting at startPos + 8.
 */
package unnamed;

import org.tukaani.xz.simple.SimpleFilter;

public final class X86BcjFilter implements SimpleFilter {

    public X86BcjFilter(boolean isEncoder, int startPos) {
        this.isEncoder = isEncoder;
        this.bcjPos = startPos + 8;
    }

    public int bcjPos;
    public final boolean isEncoder;

    @Override
    public int code(byte[] arr, int start, int length) {
        int i = start;
        // Last index where a whole 4-byte word fits. For example, start 0 and length 10 give limit
        // 6, so words at 0 and 4 are processed and 2 trailing bytes are left for a later call.
        int limit = length + start - 4;
        while (i <= limit) {
            // only words whose top byte is 0xEB carry a 24-bit branch offset to convert
            if ((arr[i + 3] & 0xFF) != 0xEB) {
                i += 4;
                continue;
            }
            int src = (arr[i + 2] & 0xFF) << 16 |
                    (arr[i + 1] & 0xFF) << 8 |
                    (arr[i] & 0xFF);
            // The stored offset counts 4-byte units, so it is scaled to bytes here and shifted
            // back after adjusting. Bits above the three stored bytes are dropped.
            src <<= 2;
            int dest;
            if (isEncoder) {
                // Example: bcjPos 8 at the first word with bytes 01 00 00 gives src 4. The encoder
                // computes dest 12, which becomes 3 after the shift, so the low byte becomes 03.
                dest = src + (bcjPos + i - start);
            } else {
                dest = src - (bcjPos + i - start);
            }
            dest >>>= 2;
            arr[i + 2] = (byte) ((dest >>> 16));
            arr[i + 1] = (byte) ((dest >>> 8));
            arr[i] = (byte) dest;
            i += 4;
        }
        // Only whole words are counted as consumed, so the total is a multiple of 4. Advancing
        // bcjPos keeps positions continuous into the next call.
        int total = i - start;
        this.bcjPos += total;
        return total;
    }
}
