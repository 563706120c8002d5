/*
 * Each animation frame sets the blink visibility flag in the text's span store from the animated
 * value, then asks the text's rendering engine, when one exists, to redraw.
 */
package unnamed

import android.animation.ValueAnimator
import com.daltalin.text.Spannable
import com.daltalin.text.span.BlinkSpan

class BlinkUpdateListener(val text: Spannable) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val off = animation.animatedValue as Int
        val visible = off < 75
        SpanStoreProvider.getSpanStore(text)
                .put(BlinkSpan.visibleKey, visible)
        RenderingLookup.getEngine(text)?.invalidateView()
    }
}
