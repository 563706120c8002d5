package unnamed;

/** An item of PendingItemLists' first list. */
public interface FirstItem extends Item {
}
