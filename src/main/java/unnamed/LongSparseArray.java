/*
 * A map from long keys to values held in two parallel arrays, with keys sorted ascending in slots
 * 0 to count-1 and found by binary search. A removal only replaces the value with the DELETED
 * sentinel and sets garbage. compact later closes those gaps, and it runs before any index-based
 * read or size query. put inserts in place by shifting the tail, reuses a deleted slot at the
 * insertion point, and grows both arrays when they are full. append skips the search when the key
 * is greater than the last stored key. Indexes from keyAt and valueAt are only stable until the
 * next put, append or removal.
 */
package unnamed;

public class LongSparseArray<E> implements Cloneable {

    /**
     * Compared by identity, so no stored value can be mistaken for a deleted marker.
     */
    public static final Object DELETED = new Object();

    /**
     * True while at least one slot below count holds DELETED, which means raw slot indexes are not
     * yet dense.
     */
    public boolean garbage = false;


    public long[] keys;
    public Object[] values;
    public int count;


    public LongSparseArray() {
        this(10);
    }


    public LongSparseArray(int initialCapacity) {
        // A capacity of 0 shares the empty arrays, and the first insertion grows them.
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_LONGS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealLongArraySize(initialCapacity);
            this.keys = new long[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public LongSparseArray<E> clone() {
        LongSparseArray<E> clone = null;

        try {
            clone = (LongSparseArray<E>) super.clone();
            // Both arrays are copied so the clone's inserts do not affect this map. The values
            // themselves are shared, not copied.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }

        return clone;
    }


    public E get(long key) {
        return get(key, null);
    }


    public E get(long key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        // A deleted slot still keeps its key, so a found index must also be checked against the
        // sentinel.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }


    @Deprecated
    public void delete(long key) {
        remove(key);
    }


    public void remove(long key) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        // A missing key or an already deleted entry is left as is.
        if (i >= 0) {
            if (this.values[i] != DELETED) {
                this.values[i] = DELETED;
                this.garbage = true;
            }
        }
    }


    /**
     * Takes a raw slot index and does not compact first, so while garbage is true it can differ
     * from the index keyAt uses.
     */
    public void removeAt(int index) {
        if (this.values[index] != DELETED) {
            this.values[index] = DELETED;
            this.garbage = true;
        }
    }


    /**
     * For example, keys [1, 2, 3] with 2 deleted become [1, 3] with count 2.
     */
    public final void compact() {
        final int $capacity = this.count;
        final long[] $keys  = this.keys;
        final Object[] $values = this.values;
        int i = 0;
        Object value;

        for (int j = 0; j < $capacity; ++j) {
            value = $values[j];

            if (value != DELETED) {
                if (j != i) {
                    $keys[i] = $keys[j];
                    $values[i] = value;
                    // Clears the old slot so it no longer holds a reference to the moved value.
                    $values[j] = null;
                }

                ++i;
            }
        }

        this.garbage = false;
        this.count = i;
    }


    public void put(long key, E value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // A negative search result is the complement of the insertion point.
            i = ~i;

            // If the key would go into a deleted slot, that slot is reused in place. This keeps
            // the order, because the slot sits between the same neighbours. For example, with keys
            // [1, 5, 9] and 5 deleted, putting 4 overwrites slot 1.
            if (i < this.count && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compacts only when the arrays are full, then searches again because compacting moved
            // the slots.
            if (this.garbage && this.count >= this.keys.length) {
                compact();
                i = ContainerHelpers.binarySearch(this.keys, this.count, key);
                i = ~i;
            }

            if (this.count >= this.keys.length) {
                // The new size comes from ContainerHelpers.idealLongArraySize for count + 1, and
                // both arrays are copied over in full.
                int n = ContainerHelpers.idealLongArraySize(this.count + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts the entries from the insertion point onward right by one to open the slot.
            if (this.count - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            ++this.count;
        }
    }


    public int size() {
        // Compacting first makes size count live entries only.
        if (this.garbage) {
            compact();
        }

        return this.count;
    }


    public long keyAt(int index) {
        if (this.garbage) {
            compact();
        }

        // Compacted first, so the index runs over live entries from 0 to size-1.
        return this.keys[index];
    }


    public E valueAt(int index) {
        if (this.garbage) {
            compact();
        }

        return (E) this.values[index];
    }


    public int indexOfKey(long key) {
        if (this.garbage) {
            compact();
        }

        // Compacted first, so a non-negative result is a dense index usable with keyAt and
        // valueAt.
        return ContainerHelpers.binarySearch(this.keys, this.count, key);
    }


    public void clear() {
        // Values are nulled so they can be collected. The arrays and their capacity are kept, and
        // the old keys stay but fall outside count.
        final int $capacity = this.count;
        final Object[] $values = this.values;

        for (int i = 0; i < $capacity; ++i) {
            $values[i] = null;
        }

        this.count = 0;
        this.garbage = false;
    }


    public void append(long key, E value) {
        // A key not greater than the current last key falls back to put, which keeps the keys
        // sorted.
        if (this.count != 0 && key <= this.keys[this.count - 1]) {
            put(key, value);
            return;
        }

        // Compacts only when the arrays are full, which can free room at the end before growing.
        if (this.garbage && this.count >= this.keys.length) {
            compact();
        }

        int pos = this.count;

        if (pos >= this.keys.length) {
            int n = ContainerHelpers.idealLongArraySize(pos + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

            this.keys = nkeys;
            this.values = nvalues;
        }

        this.keys[pos] = key;
        this.values[pos] = value;
        this.count = pos + 1;
    }


    @Override
    public String toString() {
        // size() compacts, so the loop below reads only live entries. The buffer is presized at 28
        // characters per entry.
        if (this.size() <= 0) {
            return "{}";
        }

        final StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');

        for (int i = 0; i < this.count; ++i) {
            if (i > 0) {
                buffer.append(", ");
            }

            final long key = this.keyAt(i);
            buffer.append(key);
            buffer.append('=');

            final Object value = this.valueAt(i);

            // A map stored as its own value is printed as "(this Map)" instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }

}
