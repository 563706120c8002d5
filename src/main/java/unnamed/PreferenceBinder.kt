package unnamed

import android.content.Context
import com.daltalin.settings.SettingObject
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Gives an object's [PreferenceOption] members their values: the stored one of each setting, else
 * its default.
 */
object PreferenceBinder {

    @JvmStatic
    fun bind(context: Context, target: Any) {
        val store = PrefsStore(context, "settings")
        for (member in SettingObject.settingMembers(target.javaClass)) {
            val key = SettingObject.keyOf(member) ?: continue
            val option = (member as AccessibleObject).getAnnotation(PreferenceOption::class.java)
            val value: Any = when (SettingObject.valueType(member)) {
                java.lang.Boolean::class.java -> store.getBoolean(key, option.defaultBoolean)
                java.lang.Integer::class.java -> store.getInt(key, option.defaultInteger)
                String::class.java -> store.getString(key, option.defaultString)
                else -> continue
            }
            member.isAccessible = true
            when (member) {
                is Method -> member.invoke(target, value)
                is Field -> member.set(target, value)
            }
        }
    }
}
