/*
 * Builds an action menu from annotated methods and checks which actions appear. MenuPopulator
 * reads the Action annotations of an object's methods into an ActionMenu. The ActionMenu then
 * fills a platform Menu according to its filter mask, and findActionById leads back to a method to
 * run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

import com.daltalin.ui.Action;
import com.daltalin.ui.ActionMenu;
import com.qamar.editor.cpp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuPopulatorTest {

    /**
     * About and New are top-level, and New holds Child as its submenu. IdeOnly targets another app
     * id and NotInCpp is filtered for this app's id, so neither is added. Selection has mode 2.
     */
    static class Actions {
        int clicks;

        @Action(title = R.string.about, id = R.id.run, order = 2)
        private void About() {
            clicks++;
        }

        @Action(title = R.string.new_, id = R.id.action_new, subMenu = true, order = 1)
        private void New() {
        }

        @Action(title = R.string.show, parent = R.id.action_new)
        private void Child() {
        }

        @ActionTarget(id = {"com.qamar.ide"})
        @Action(title = R.string.action_logcat, id = R.id.deviceLabel)
        private void IdeOnly() {
        }

        @AppFilter(id = {"com.qamar.editor.cpp"})
        @Action(title = R.string.action_get_license, id = R.id.options)
        private void NotInCpp() {
        }

        @Action(title = R.string.action_settings, id = R.id.action_settings, mode = 2)
        private void Selection() {
        }
    }

    @Test
    public void buildsMenuFromActionsOfThisApp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Actions actions = new Actions();
        ActionMenu actionMenu = new ActionMenu(activity);
        MenuPopulator.INSTANCE.populateMenu(activity, actions, actionMenu, 0);

        assertFalse(actionMenu.containsId(R.id.deviceLabel));
        assertFalse(actionMenu.containsId(R.id.options));

        Menu menu = new PopupMenu(activity, null).getMenu();
        actionMenu.populateMenu(menu);
        assertEquals(2, menu.size());
        assertTrue(menu.findItem(R.id.action_new).hasSubMenu());
        assertEquals(1, menu.findItem(R.id.action_new).getSubMenu().size());
        assertNull(menu.findItem(R.id.action_settings));

        actionMenu.setFilterMask(2);
        // Populating the same menu again replaces its items, so with mask 2 only one item is left.
        actionMenu.populateMenu(menu);
        assertEquals(1, menu.size());

        // Finds the About method by its id and runs it, which bumps clicks.
        MenuPopulator.INSTANCE.findActionById(activity, actions, R.id.run).performClick();
        assertEquals(1, actions.clicks);
    }
}
