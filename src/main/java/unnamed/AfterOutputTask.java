package unnamed;

import android.view.View;

import com.daltalin.console.ConsoleView;

/**
 * Scrolls the console to its end once new output is laid out.
 */
public final class AfterOutputTask implements Runnable {

    public final ConsoleView view;

    @Override
    public void run() {
        // FOCUS_DOWN scrolls to the bottom of the content, which shows the last line of output.
        this.view.fullScroll(View.FOCUS_DOWN);
    }

    public AfterOutputTask(ConsoleView view) {
        this.view = view;
    }
}
