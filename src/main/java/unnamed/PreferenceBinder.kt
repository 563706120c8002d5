package unnamed

import android.content.Context

/**
 * Gives an object's [PreferenceOption] members their values: the stored one of each setting, else
 * its default.
 */
object PreferenceBinder {

    /**
     * Lets Java call PreferenceBinder.bind without going through INSTANCE.
     */
    @JvmStatic
    fun bind(context: Context, target: Any) = ModuleRegistry.load(context, target, true)
}
