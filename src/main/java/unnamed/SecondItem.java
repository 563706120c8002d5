package unnamed;

/** An item of PendingItemLists' second list. */
public interface SecondItem extends Item {
}
