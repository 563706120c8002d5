package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Method

/**
 * Decides from the app-id annotations which services, windows and actions the running app
 * (its package name) offers: [ActionTarget] lists the ids that get it, [AppFilter] the ids that
 * don't, and [BuildVariant] (debug = true) keeps it to debuggable builds.
 */
object ServiceFilter {

    @JvmStatic
    fun accepts(context: Context, cls: Class<*>): Boolean = isEnabled(context, cls)

    @JvmStatic
    fun accepts(context: Context, service: Any): Boolean = isEnabled(context, service.javaClass)

    @JvmStatic
    fun isObjectEnabled(context: Context, obj: Any): Boolean = isEnabled(context, obj.javaClass)

    @JvmStatic
    fun isEnabled(context: Context, cls: Class<*>): Boolean = isElementEnabled(context, cls)

    @JvmStatic
    fun isMethodEnabled(context: Context, method: Method): Boolean = isElementEnabled(context, method)

    /**
     * An element with none of the three annotations is always enabled. Any one failing check
     * disables it.
     */
    private fun isElementEnabled(context: Context, element: AnnotatedElement): Boolean {
        val appId = context.packageName
        // ActionTarget is an allow-list: the package name must be among its ids.
        element.getAnnotation(ActionTarget::class.java)?.let {
            if (appId !in it.id) return false
        }
        // AppFilter is a deny-list, checked even after ActionTarget passed.
        element.getAnnotation(AppFilter::class.java)?.let {
            if (appId in it.id) return false
        }
        // BuildVariant with debug = false imposes nothing.
        element.getAnnotation(BuildVariant::class.java)?.let {
            val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            if (it.debug && !debuggable) return false
        }
        return true
    }
}
