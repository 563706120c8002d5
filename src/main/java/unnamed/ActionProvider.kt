package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.ui.ActionMenu

/**
 * A service of the app, built by ServiceManager. Its [menu] holds its own
 * [com.daltalin.ui.Action] methods; [getSettingClasses] names the classes whose
 * [PreferenceOption]s it offers in the settings.
 */
abstract class ActionProvider(val context: AppContext) {

    /**
     * The menu is built and populated on first read, after the subclass constructor has run.
     */
    val menu: ActionMenu by lazy {
        ActionMenu(context).also { MenuPopulator.populateMenu(context, this, it) }
    }

    /**
     * By default a provider offers no setting classes.
     */
    open fun getSettingClasses(): List<Class<*>> = emptyClassList()
}

fun emptyClassList(): List<Class<*>> = emptyList()
