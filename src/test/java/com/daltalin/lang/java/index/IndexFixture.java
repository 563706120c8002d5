package com.daltalin.lang.java.index;

import java.util.List;
import java.util.Map;

/** A class the index tests read back from its class file. */
public class IndexFixture<T extends Comparable<T>> implements Runnable {
    public static final int COUNT = 1;
    public List<String> names;

    public IndexFixture(T first) {
    }

    /**
     * A method type parameter, a varargs int, and a return type using both K and T.
     */
    public <K> Map<K, T> index(K key, int... values) {
        return null;
    }

    @Deprecated
    public void run() {
    }
}
