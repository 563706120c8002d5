/*
 * Launches the app under Robolectric, where the settings window is already open, and sets the
 * Theme row's spinner to its second entry. It then checks that the choice is stored as "Light"
 * under "General.Theme" in the "settings" preferences, and that a dialog asks for a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppStart;
import com.daltalin.settings.SettingsWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

    @Test
    public void aChangedThemeIsStoredAndApplied() {
        AppActivity activity = AppStart.launch().get();
        // Nothing is configured on the first run, so the settings window opens by itself.
        SettingsWindow window = activity.getAppContext().findWindow(SettingsWindow.class);

        // The scroll view's first child holds one row per setting. Rows are matched by their shown
        // text rather than by position, so every row whose text starts with "Theme" gets selection
        // 1.
        ViewGroup list = (ViewGroup) AppStart.find(window.getContent(), ScrollView.class).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppStart.texts(row).startsWith("Theme")) AppStart.find(row, Spinner.class).setSelection(1);
        }
        // Runs the queued UI-thread work, delayed tasks included, so that whatever the selection
        // triggers is finished before the asserts read preferences and dialogs.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

        // getString returns "" when the key is absent, so a missing write fails here just as a
        // wrong value would.
        assertEquals("Light", activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("General.Theme", ""));
        assertTrue(AppStart.dialog().contains("You need to restart the app for the new theme to take effect"));
    }
}
