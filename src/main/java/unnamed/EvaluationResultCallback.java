package unnamed;

import android.webkit.ValueCallback;

/**
 * Ignores the value evaluateJavascript returns: the result comes back through the page's call to
 * the browserView interface instead.
 */
public final class EvaluationResultCallback implements ValueCallback<String> {

    /**
     * It holds no state, so one shared instance serves every evaluateJavascript call.
     */
    public static final EvaluationResultCallback INSTANCE = new EvaluationResultCallback();

    @Override
    public void onReceiveValue(String value) {
    }
}
