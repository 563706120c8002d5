/*
 * Adds a get-license action to the menu while the license is not activated; the license is checked
 * once on construction and again on each refresh call.
 */
package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.licensing.License
import com.daltalin.ui.ActionMenu
import com.qamar.editor.cpp.R

class LicenseMenuProvider(context: AppContext) : MenuContributor(context) {

    private val license: License

    init {
        license = License(context)
        initLicense()
    }

    override fun populateMenu(menu: ActionMenu) {
        super.populateMenu(menu)
        if (!license.isActivated()) {
            menu.addAction(MenuAction(0, 0, R.string.action_get_license, 0, '\u0000', 0, 1, 99, false, 0) {
                // Choosing the action starts a license purchase.
                license.purchase()
            })
        }
    }

    fun initLicense() {
        license.check()
    }

    /** Checks the license again, e.g. after an editor saved. */
    fun refresh() {
        license.check()
    }
}
