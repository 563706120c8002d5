package unnamed;

/**
 * An item of PendingItemLists; FirstItem, SecondItem and ThirdItem are its three kinds.
 */
public interface Item {
}
