/*
 * Blinks a text cursor: the cursor shows while the animated integer is below 50, and the view is
 * redrawn on every frame.
 */
package unnamed

import android.animation.ValueAnimator
import com.daltalin.text.CursorBackend

internal class CursorAnimatorListener(private val cursorBackend: CursorBackend) : ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(animator: ValueAnimator) {
		cursorBackend.cursorVisible = (animator.animatedValue as Int) < 50
		cursorBackend.engine.invalidateView()
	}
}
