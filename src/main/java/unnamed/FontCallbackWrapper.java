/*
 * Sits between a font request and the caller's callback, using the owning TextAppearance to update
 * the paint's measure state.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;

// Applies a retrieved font to the paint before passing it on to the delegate

	public class FontCallbackWrapper extends FontRetrievalCallback {
		public FontCallbackWrapper(TextAppearance owner, TextPaint paint, FontRetrievalCallback delegate) {
			this.paint      = paint;
			this.delegate   = delegate;
			this.outer     = owner;
		}

		@Override
		public void onFontRetrieved(Typeface font, boolean fromDisk) {
			// Runs before the delegate call, so the delegate already sees the paint with the new
			// font.
			outer.updateTextPaintMeasureState(paint, font);
			delegate.onFontRetrieved(font, fromDisk);
		}

		@Override
		public void onFontRetrievalFailed(int result) {
			// On failure the paint is left as it was and only the result code is passed on.
			delegate.onFontRetrievalFailed(result);
		}

		public final FontRetrievalCallback delegate;
		public final TextPaint paint;
		public final TextAppearance outer;
	}
