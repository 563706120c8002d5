/*
 * Launches the app, picks "Get license" from its menu and expects a toast saying that no license
 * can be bought in this build. After the provider refreshes, the entry must still be in the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseMenuProviderTest {

    @Test
    public void theLicenceRefusesAndItsMenuEntryStays() {
        AppActivity activity = AppStart.launch().get();

        AppStart.clickMenu(activity, "Get license");
        assertEquals("A license can't be purchased in this build", ShadowToast.getTextOfLatestToast());
        // As after an editor's Save
        activity.getAppContext().getService(LicenseMenuProvider.class).refresh();

        assertTrue(AppStart.menu(activity).contains("Get license"));
    }
}
