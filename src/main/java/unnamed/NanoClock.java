/*
 * Clock whose now() reads System.nanoTime, shared through one static instance.
 */
package unnamed;

public final class NanoClock extends Clock {
	
	@Override
	public long now() {
		return System.nanoTime();
	}
	
	static {
		instance = new NanoClock();
	}
	
	public static final NanoClock instance;
}
