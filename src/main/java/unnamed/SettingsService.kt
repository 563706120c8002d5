/*
 * Builds the app's settings model and provides the menu action that opens the settings window. The
 * constructor attaches each service to ModuleRegistry, then fills settingObject in the background
 * from the activity and from every service that ServiceFilter accepts. loading stays true until
 * that work ends, and the Settings action refuses to open the window in the meantime. As the
 * listener for settingObject, it pushes each changed setting to the activity, to every service and
 * to each initialized window.
 */
package unnamed

import com.daltalin.app.core.AppContext
import com.daltalin.settings.SettingObject
import com.daltalin.settings.SettingsWindow
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R

internal class SettingsService(context: AppContext) : ActionProvider(context),
    SettingObject.OnSettingChangedListener {
    @JvmField
    val settingsStore: PrefsStore
    var loading: Boolean = true
    var settingObject: SettingObject

    init {
        settingsStore = PrefsStore(context, "settings")

        settingObject = SettingObject(context)
        // This copies the service list taken at construction, and the background loop below
        // iterates that copy.
        val services = ArrayList(context.services)
        for (service in services) {
            ModuleRegistry.attach(context, service)
        }
        ThreadUtils.runInBackground {
            settingObject.addListener(this@SettingsService)

            ThreadUtils.prepare()
            settingObject.addSettings(context.activity)
            for (service in services) {
                if (ServiceFilter.accepts(context, service)) {
                    settingObject.addSettings(service)
                    for (setting in service.getSettingClasses()) {
                        settingObject.addSettingClass(setting)
                    }
                }
            }
            // This is set on the background thread only after every setting has been added, and
            // Settings reads it to decide whether to open.
            loading = false

            if (!settingObject.isConfigured()) {
                // Opens the settings window through its menu action, on the UI thread once the
                // slots exist (not on the install path)
                ThreadUtils.runOnUiThread {
                    if (context.windowManager.hasMainSlot()) menu.findActionById(R.id.action_settings)?.performClick()
                }
            }
        }
    }

    @Action(id = R.id.action_settings, title = R.string.action_settings, order = 98)
    private fun Settings() {
        if (loading) {
            ThreadUtils.showMessage(context, "Settings are loading")
            return
        }

        // If a settings window is already open, it is reopened instead of creating a second one.
        var settingsWindow = context.findWindow(
            SettingsWindow::class.java
        ) as SettingsWindow?
        if (settingsWindow != null) {
            ThreadUtils.showMessage(context, "Settings is already open.")
            settingsWindow.open()
        } else {
            settingsWindow = SettingsWindow()
            settingsWindow.init(context)
            settingsWindow.open()
        }
    }

    override fun getSettingClasses(): List<Class<*>> {
        return emptyClassList()
    }


    fun <T> getSetting(key: String): T? {
        val s = settingObject.find(
            key
        )
        // Returns null for an unknown key. The cast to T is unchecked, so a mismatched type only
        // fails where the caller uses the value.
        return if (s != null) s.getValue() as T? else null
    }

    override fun onSettingChanged(setting: SettingObject) {
        ModuleRegistry.applySetting(setting, context.activity)

        for (service in context.services) {
            ModuleRegistry.applySetting(setting, service)
        }

        // Windows that are not yet initialized are skipped.
        for (window in context.windows.filter { it.isInitialized }) {
            ModuleRegistry.applySetting(setting, window)
        }
    }
}
