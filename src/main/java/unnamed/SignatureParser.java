/*
 * Compiles a signature string into a byte array of kind and value pairs, and reads those pairs
 * back. parse turns '[', '.' and '*' into entries and turns runs of digits into CLASS entries that
 * carry the number, dropping every other character. The first byte holds the entry count, and
 * toString rebuilds a text form from the pairs.
 */
package unnamed;

public class SignatureParser {
    private static final int ARRAY = 0;
    private static final int INNERCLASS = 1;
    private static final int ANY_TYPE = 2;
    private static final int CLASS = 3;

    public static SignatureParser parse(String signature) {
        // Null and empty input both return null, never a parser with zero entries.
        if (signature == null || signature.length() == 0) {
            return null;
        }
        int length = signature.length();
        // The layout is one count byte followed by two bytes per entry, matching the offsets that
        // getKind and getValue read.
        SignatureBuffer buf = new SignatureBuffer(length);
        // reserve the first byte for the entry count
        buf.addByte(0);

        int p = 0;
        while (p < length) {
            char c = signature.charAt(p++);

            if (c == '[') {
                buf.addEntry(ARRAY, 0);
            } else if (c == '.') {
                buf.addEntry(INNERCLASS, 0);
            } else if (c == '*') {
                buf.addEntry(ANY_TYPE, 0);
            } else if (c >= '0' && c <= '9') {
                // Digits are accumulated in decimal, so "12;" gives 1 and then 12, and the
                // optional ';' after the digits is consumed.
                int index = c - '0';

                while (p < length) {
                    char c2 = signature.charAt(p);

                    if (c2 < '0' || c2 > '9') {
                        break;
                    }

                    index = index * 10 + c2 - '0';
                    p++;
                }

                if (p < length && signature.charAt(p) == ';') {
                    p++;
                }

                buf.addEntry(CLASS, index);
            }
        }
        // With one count byte plus two bytes per entry, the size is 1 + 2n, and halving it gives
        // n. For example, three entries give size 7 and a count of 3.
        buf.bytes[0] = (byte) (buf.size / 2);
        return new SignatureParser(buf.bytes, 0);
    }

    public byte[] data;
    public int offset;

    public SignatureParser(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public int getCount() {
        return data[offset];
    }

    public int getKind(int index) {
        return data[offset + index * 2 + 1];
    }

    public int getValue(int index) {
        // Bytes are sign-extended when read, so counts and values come back intact only within 0
        // to 127.
        return data[offset + index * 2 + 2];
    }

    public String toString() {
        int count = getCount();
        StringBuffer buf = new StringBuffer(count * 2);

        for (int i = 0; i < count; i++) {
            char c;
            switch (getKind(i)){
                case CLASS:
                    c = ';';
                    // A CLASS entry prints its number before the ';', so 12 prints as "12;".
                    // Characters that parse dropped do not return, so the output can differ from
                    // the input.
                    buf.append(getValue(i));
                    break;
                case ANY_TYPE:
                    c = '*';
                    break;
                case INNERCLASS:
                    c = '.';
                    break;
                case ARRAY:
                    c = '[';
                    break;
                default:
                    c = '_'; // as a marker for unknown chars.
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
