/*
 * Writes and reads entries in a Parcel laid out as a length int, a key int, then the payload,
 * where the length covers all three. Writers call startEntry, write fields, and finish with the
 * next startEntry or closeEntry, which back-patches the length. Readers call findKey to land just
 * past a key's header, then the read methods, and nest to read that payload within its own bounds
 * while sharing the caches.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

/**
 * Reads and writes keyed entries in a {@link Parcel}.
 * Each entry starts with its length and its key, so a reader can skip ahead to a requested key.
 */
public class ParcelMapReader extends ParcelCodec {

    public final Parcel parcel;
    /**
     * Maps each key to the parcel position of its entry's length slot, so closeEntry can patch it.
     */
    public final SparseIntArray positionMap = new SparseIntArray();
    public final int startPosition;
    public final int endPosition;
    public final String prefix;

    /**
     * Position of the next header findKey will read; after a match it marks the end of the matched
     * entry.
     */
    public int readPosition;
    /**
     * -1 means no entry has been started, so closeEntry does nothing.
     */
    public int currentKey = -1;
    public int peekKey = -1;

    /**
     * Constructs a {@link ParcelMapReader} starting from the {@link Parcel}'s current position.
     *
     * @param parcel The {@link Parcel} used.
     */
    public ParcelMapReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new KeyedCache<>(), new KeyedCache<>(), new KeyedCache<>());
    }

    public ParcelMapReader(Parcel parcel, int startPosition, int endPosition, String prefix, KeyedCache<String, Method> readCache, KeyedCache<String,
            Method> writeCache, KeyedCache<String, Class> classCache) {
        super(readCache, writeCache, classCache);

        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readPosition = this.startPosition;
        this.prefix = prefix;
    }

    @Override
    public ParcelCodec nest() {
        // Before any findKey the child keeps this reader's end; afterwards readPosition is the end
        // of the entry just found, which bounds the child to its payload.
        return new ParcelMapReader(parcel, parcel.dataPosition(), readPosition == startPosition ? endPosition : readPosition, prefix + "  ", readCache,
                writeCache, classCache);
    }

    @Override
    public void startEntry(int key) {
        closeEntry();

        currentKey = key;
        positionMap.put(key, parcel.dataPosition());
        // Placeholder length, overwritten by closeEntry once the entry's size is known.
        writeInt(0);
        writeInt(key);
    }

    @Override
    public boolean findKey(int key) {
        while (readPosition < endPosition) {
            if (peekKey == key) {
                return true;
            } else if (String.valueOf(peekKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            parcel.setDataPosition(readPosition);

            // After these two reads the parcel sits at the payload, which is where the caller
            // reads on a match.
            int entryLength = parcel.readInt();
            peekKey = parcel.readInt();
            readPosition += entryLength;
        }

        // Covers the last entry, whose header read moved readPosition to endPosition before the
        // loop could test it.
        return peekKey == key;
    }

    /**
     * Ends the current {@link ParcelMapReader} entry.
     */
    @Override
    public void closeEntry() {
        if (currentKey >= 0) {
            int position = positionMap.get(currentKey);
            int endPosition = parcel.dataPosition();

            parcel.setDataPosition(position);
            // The length counts from the length slot, so it includes both header ints; a 4-byte
            // payload gives 12.
            parcel.writeInt(endPosition - position);
            parcel.setDataPosition(endPosition);
        }
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int length = parcel.readInt();

        if (length < 0) {
            return null;
        }

        byte[] result = new byte[length];

        parcel.readByteArray(result);
        return result;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelMapReader.class.getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, parcel, 0);
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable printer) {
        parcel.writeParcelable(printer, 0);
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }
}
