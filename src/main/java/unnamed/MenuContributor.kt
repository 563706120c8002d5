package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.ui.ActionMenu

/**
 * A service that adds its [com.daltalin.ui.Action] methods to the app's menu, and may name the
 * window classes it handles.
 */
abstract class MenuContributor(context: AppContext) : ActionProvider(context) {

    val appContext: AppContext
        get() = context

    open fun populateMenu(menu: ActionMenu) {
        MenuPopulator.populateMenu(context, this, menu)
    }

    /**
     * Also serves as getSettingClasses, so overriding it changes both; it is empty by default.
     */
    open fun getWindowClasses(): List<Class<*>> = emptyList()

    /** The settings of the windows it handles. */
    override fun getSettingClasses(): List<Class<*>> = getWindowClasses()
}
