package unnamed;

/**
 * Packs three values into one int: low 9 bits, mid 9 bits from bit 9, high 6 bits from bit 18.
 */
public final class PackedInts {
	
	/**
	 * pack(256, 257, 0) gives (256 << 9) | 257 = 131329, with mid 256 and low 257.
	 */
	public static final int defaultPacked = pack(256, 257, 0);
	
	public static int getLowBits(int value) {
		return value & 511;
	}
	
	public static int pack(int mid, int low, int high) {
		return ((mid & 511) << 9) | ((high & 63) << 18) | (low & 511);
	}
	
	public static int getHighBits(int value) {
		return value >> 18 & 63;
	}
	
	public static int getMidBits(int value) {
		return value >> 9 & 511;
	}
	
}
