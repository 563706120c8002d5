/*
 * Keeps three typed lists of items and views them together. size sums the three lists. allItems
 * builds a new list on each call, holding the first items, then the second, then the third, so
 * changes to it leave the stored lists alone.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class PendingItemLists {

	public PendingItemLists() {
		super();
		first = new LinkedList<FirstItem>();
		second = new LinkedList<SecondItem>();
		third = new LinkedList<ThirdItem>();
	}

	public void addFirst(FirstItem fragment) {
		this.first.add(fragment);
	}
	public void addSecond(SecondItem fragment) {
		this.second.add(fragment);
	}
	public void addThird(ThirdItem fragment) {
		this.third.add(fragment);
	}
	public int size() {
		return first.size() + second.size() + third.size();
	}
	public List<Item> allItems() {
		List<Item> allItems = new LinkedList<>();
		allItems.addAll(this.first);
		allItems.addAll(this.second);
		allItems.addAll(this.third);
		return allItems;
	}

	public List<FirstItem> first;
	public List<SecondItem> second;
	public List<ThirdItem> third;
}
