package unnamed;

/** An item of PendingItemLists' third list. */
public interface ThirdItem extends Item {
}
