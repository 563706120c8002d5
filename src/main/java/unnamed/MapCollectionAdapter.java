/*
 * Backs the index-based hooks of MapCollectionBase with a KeyedCache, handing each lookup, write,
 * removal and clear straight to the cache and reading the size from its count field.
 */
package unnamed;

import java.util.Map;

public class MapCollectionAdapter extends MapCollectionBase {
    public final KeyedCache map;

    public MapCollectionAdapter(KeyedCache map) {
        this.map = map;
    }

    /**
     * Entry 2 keeps its key in slot 4 and its value in slot 5, so elementIndex 0 reads the key and
     * 1 the value.
     */
    @Override
    public Object elementAt(int index, int elementIndex) {
        // keys and values are stored interleaved
        return this.map.keyValues[(index << 1) + elementIndex];
    }

    @Override
    public int indexOfKey(Object key) {
        return this.map.indexOfKey(key);
    }

    @Override
    public int colGetSize() {
        return this.map.count;
    }

    @Override
    public int indexOfValue(Object v) {
        return this.map.indexOfValue(v);
    }

    @Override
    public Map getMap() {
        return this.map;
    }

    @Override
    public void put(Object key, Object value) {
        this.map.put(key, value);
    }

    @Override
    public Object setValueAt(int i, Object value) {
        return this.map.setValueAt(i, value);
    }

    @Override
    public void removeAt(int index) {
        this.map.removeAt(index);
    }

    @Override
    public void clear() {
        this.map.clear();
    }
}
