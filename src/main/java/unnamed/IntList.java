/*
 * Growable int array: size counts the used slots, and data may be longer than size.
 */
package unnamed;

public class IntList {

	public IntList(int range) {
		data = new int [range];
		size = 0;
	}

	public void add(int elem) {
		++ size;

		// Expand the data if need be
		if (size > data.length)
		{
			// Grows by half and to at least 16: length 0 becomes 16, and 16 becomes 24.
			int newCount = Math.max(data.length * 3 >> 1, 16);
			int [] newData = new int [newCount];
			System.arraycopy(data, 0, newData, 0, size - 1);
			data = newData;
		}
		data[size - 1] = elem;
	}
	public int get(int index) {
		return data[index];
	}

	public int [] data;
	public int size;
}
