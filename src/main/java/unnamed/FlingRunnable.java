package unnamed;

import com.otaliastudios.zoom.ZoomEngine;

/**
 * Steps a fling: pans the engine with the scroller until the scroller has finished.
 */
public class FlingRunnable implements Runnable {
	
	@Override
	public void run() {
		// Once the scroller has finished, the runnable stops and does not repost itself.
		if (ZoomEngine.k(engine).isFinished()) {
			ZoomEngine.a(engine, 0);
		} else if (ZoomEngine.k(engine).computeScrollOffset()) {
			int newX = ZoomEngine.k(engine).getCurrX();
			int newY = ZoomEngine.k(engine).getCurrY();
			int nextX = newX - ZoomEngine.l(engine);
			int nextY = newY - ZoomEngine.m(engine);
			ZoomEngine.a(engine, nextX, nextY, true);
			// Reposts itself each animation frame while computeScrollOffset keeps returning true.
			ZoomEngine.j(engine).postOnAnimation(this);
		}
		
	}
	
	public final ZoomEngine engine;
	
	public FlingRunnable(ZoomEngine engine)
	{
		this.engine = engine;
	}
	
}
