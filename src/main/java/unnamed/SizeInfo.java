/*
 * Immutable holder that pairs an index with float X and Y offsets, all set once in the
 * constructor.
 */
package unnamed;

public class SizeInfo {
	public final int index;
	public final float offsetX;
	public final float offsetY;
	
	public SizeInfo(int i, float osX, float osY) {
		
		index = i;
		offsetX = osX;
		offsetY = osY;
	}
	
}
