/*
 * After each terminal update, shifts an active text selection by the number of rows the emulator
 * scrolled. It then clears that scroll count, keeps the cursor visible and redraws the view.
 */
package unnamed;

import com.daltalin.terminal.EmulatorView;
import com.daltalin.terminal.UpdateCallback;

public class EmulatorUpdateCallback implements UpdateCallback {

    public final EmulatorView view;

    public EmulatorUpdateCallback(EmulatorView view) {
		this.view = view;
    }

    @Override
    public void onUpdate() {

		// keep the selection on the same text rows after the screen scrolled
		if (EmulatorView.isSelectingText(view)) {
			int scrolledRows = EmulatorView.getEmulator(view).getScrollCounter();
			// For example, a selection on rows 10 to 12 after 3 scrolled rows becomes rows 7 to 9.
			// The anchor row moves by the same amount.
			EmulatorView.setSelectionY1(view, EmulatorView.getSelectionY1(view) - scrolledRows);
			EmulatorView.setSelectionY2(view, EmulatorView.getSelectionY2(view) - scrolledRows);
			EmulatorView.setSelectionYAnchor(view, EmulatorView.getSelectionYAnchor(view) - scrolledRows);
		}

		// The counter is cleared even when nothing is selected, so each scroll is applied only
		// once.
		EmulatorView.getEmulator(view).clearScrollCounter();
		EmulatorView.ensureCursorVisible(view);

		view.invalidate();
	}

}
