package unnamed;

/**
 * A registry entry that holds one item of type T.
 */
public abstract class TypedBase<T> {
    /**
     * Null until setItem is called. setItem replaces any earlier item.
     */
    private T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
