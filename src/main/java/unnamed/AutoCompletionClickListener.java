/*
 * Forwards a click to the engine of the completion view given at construction, passing the
 * completion that view holds at click time; the clicked view itself is ignored.
 */
package unnamed;

import android.view.View;

import com.daltalin.lang.AutoCompletionView;

public final class AutoCompletionClickListener implements View.OnClickListener {
    public final AutoCompletionView completionView;

    @Override
    public final void onClick(View view) {
        this.completionView.getEngine().onAutoCompletionSelected(this.completionView.getCompletion());
    }

    public AutoCompletionClickListener(AutoCompletionView autoCompletionView) {
        this.completionView = autoCompletionView;
    }
}
