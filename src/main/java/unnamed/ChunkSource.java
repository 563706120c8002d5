package unnamed;

/**
 * The entries a ChunkCursor walks: it moves the cursor to an entry and tells whether one exists.
 */
public interface ChunkSource {
    void moveTo(ChunkCursor cursor, int index);

    boolean hasEntry(int index);

    Entry getCurrent();

    final class Entry {
        /**
         * The value is fixed at construction; moving the cursor produces a new Entry rather than
         * changing one.
         */
        public final int value;

        public Entry(int value) {
            this.value = value;
        }
    }
}
