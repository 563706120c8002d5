/*
 * Builds menu actions by reflection: each method annotated with Action in an object's class or its
 * superclasses becomes a MenuAction whose callback invokes that method on the object. Method lists
 * are cached per class, while the ServiceFilter checks and the building of actions run again on
 * every collect. The Menu overload fills a temporary ActionMenu and then copies it into the
 * platform menu.
 */
package unnamed

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import com.daltalin.ui.Action
import com.daltalin.ui.ActionMenu
import java.lang.reflect.Method

object MenuPopulator {

    private val methodCache = HashMap<Class<*>, List<Method>>()

    fun populateMenu(context: Context, from: Any, menu: ActionMenu, groupId: Int = 0) {
        menu.addActions(filterActionsById(context, from, groupId))
    }

    /**
     * 获取指定分组的Action列表
     */
    private fun filterActionsById(
        context: Context,
        from: Any,
        groupId: Int
    ): List<MenuAction> {
        // Actions from other groups are dropped, and the default group is 0.
        val action = collectActions(context, from).filter { it.group == groupId }
        return action
    }

    fun populateMenu(context: Context, from: Any, menu: Menu, groupId: Int = 0) {
        val actionMenu = ActionMenu(context)
        populateMenu(context, from, actionMenu, groupId)
        actionMenu.populateMenu(menu)
    }

    fun collectActions(context: Context, from: Any): List<MenuAction> {
        val actionMethods = getActionMethods(from)
        return actionMethods.mapNotNull { createAction(context, from, it) }
    }

    /**
     * 获取Action
     */
    fun findActionById(context: Context, from: Any, id: Int): MenuAction {
        // Builds every action again to find a single one, and throws when none matches, including
        // when ServiceFilter has hidden it.
        return collectActions(context, from).firstOrNull { it.id == id }
            ?: throw IllegalArgumentException("No action with the passed id $id found")
    }

    private fun createAction(context: Context, obj: Any, method: Method): MenuAction? {
        // A disabled object or method yields no action rather than an error.
        if (!ServiceFilter.isObjectEnabled(context, obj) || !ServiceFilter.isMethodEnabled(context, method))
            return null

        val action = method.getAnnotation(Action::class.java) ?: return null

        // Action methods must take no arguments, because the callback invokes them with none, and
        // any other signature throws.
        if (method.parameterTypes.isNotEmpty()) {
            throw IllegalArgumentException("Invalid method signature '" + method + "'")
        }

        // The annotation holds one value, mapped to its MenuItem flag.
        val showAsActionFlags = action.showAsAction.let { ssa ->
            when (ssa) {
                Action.ShowAsAction.NEVER -> MenuItem.SHOW_AS_ACTION_NEVER
                Action.ShowAsAction.IF_ROOM -> MenuItem.SHOW_AS_ACTION_IF_ROOM
                Action.ShowAsAction.ALWAYS -> MenuItem.SHOW_AS_ACTION_ALWAYS
                Action.ShowAsAction.WITH_TEXT -> MenuItem.SHOW_AS_ACTION_WITH_TEXT
                Action.ShowAsAction.COLLAPSE_ACTION_VIEW -> MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
            }
        }

        // declaredMethods includes private methods, so access is opened before the reflective
        // call.
        val methodAction: () -> Unit = {
            method.isAccessible = true
            method.invoke(obj)
        }

        return MenuAction(
            action.id,
            action.icon,
            action.title,
            showAsActionFlags,
            action.shortcut,
            action.group,
            action.mode,
            action.order,
            action.subMenu,
            action.parent,
            methodAction
        )
    }

    private fun getActionMethods(o: Any): List<Method> {
        return findActionMethods(o::class.java)
    }

    private fun findActionMethods(c: Class<*>): List<Method> {
        methodCache[c]?.let { return it }
        // Only methods declared on this class are scanned here, and superclass methods are
        // appended by recursion, with each level cached under its own class.
        var list = c.declaredMethods.filter { it.getAnnotation(Action::class.java) != null }
        c.superclass?.let {
            list = list + findActionMethods(it)
        }
        return list.also { methodCache[c] = it } as List<Method>
    }
}
