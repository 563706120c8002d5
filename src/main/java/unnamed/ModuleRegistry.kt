package unnamed

import android.content.Context
import com.daltalin.app.core.AppContext
import com.daltalin.settings.OnSettingsAppliedListener
import com.daltalin.settings.SettingObject
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Method

/**
 * Applies settings to the objects that take them: a [PreferenceOption] method is called with the
 * value, a [PreferenceOption] field is set to it.
 */
object ModuleRegistry {

    /** Gives a service the values stored for its settings, before anything else runs. */
    @JvmStatic
    fun attach(context: AppContext, service: ActionProvider) = load(context, service, false)

    /**
     * Gives the [PreferenceOption] members of [target] the stored value of each setting; one not
     * stored takes its default when [defaults], else is left as it is.
     */
    fun load(context: Context, target: Any, defaults: Boolean) {
        val store = PrefsStore(context, "settings")
        for (member in SettingObject.settingMembers(target.javaClass)) {
            val key = SettingObject.keyOf(member) ?: continue
            // Without defaults, an unstored setting leaves the member's current value, such as a
            // field's initial value.
            if (!defaults && !store.contains(key)) continue
            val option = (member as AccessibleObject).getAnnotation(PreferenceOption::class.java)
            // Only Boolean, Integer and String settings are read; members of other types are
            // skipped.
            val value: Any = when (SettingObject.valueType(member)) {
                java.lang.Boolean::class.java -> store.getBoolean(key, option.defaultBoolean)
                java.lang.Integer::class.java -> store.getInt(key, option.defaultInteger)
                String::class.java -> store.getString(key, option.defaultString)
                else -> continue
            }
            apply(member, target, value)
        }
    }

    /** Applies [setting] to the members of [target] that take it, then tells the target. */
    @JvmStatic
    fun applySetting(setting: SettingObject, target: Any) {
        // A null value changes nothing, and the target isn't told.
        val value = setting.getValue() ?: return
        var applied = false
        for (member in SettingObject.settingMembers(target.javaClass)) {
            if (SettingObject.keyOf(member) != setting.key) continue
            apply(member, target, value)
            applied = true
        }
        // The target is told once, and only when some member took the value.
        if (applied && target is OnSettingsAppliedListener) target.onSettingsApplied()
    }

    /**
     * Made accessible so private members can be set too; a method gets the value as its one
     * argument.
     */
    private fun apply(member: Member, target: Any, value: Any) {
        (member as AccessibleObject).isAccessible = true
        when (member) {
            is Method -> member.invoke(target, value)
            is Field -> member.set(target, value)
        }
    }
}
