/*
 * Receives either a retrieved typeface, flagged if synchronous, or an integer failure reason.
 */
package unnamed;

import android.graphics.Typeface;

public abstract class FontRetrievalCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean isSynchronous);

    public abstract void onFontRetrievalFailed(int reason);
}
