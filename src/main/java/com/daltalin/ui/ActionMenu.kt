package com.daltalin.ui

import android.content.Context
import android.graphics.PorterDuff
import android.view.Menu
import android.widget.PopupMenu
import unnamed.MenuAction
import unnamed.MenuItemClickListener
import unnamed.R
import unnamed.ThreadUtils

/**
 * Класс, необходимый для управления состоянием и создания меню действий
 */
class ActionMenu(val context: Context) {
    private val actions = mutableMapOf<MenuAction, ActionState>()

    private val listeners = mutableListOf<OnActionMenuModifiedListener>()

    /**
     * Число действий в меню
     */
    val actionCount: Int
        get() = actions.size

    /**
     * An action passes the filter only if its flags share at least one bit with this mask; with a
     * mask of 0 no action is current.
     */
    var filterMask: Int = 1
        set(value) {
            // Listeners are notified only when the mask actually changes.
            if (field == value) {
                return;
            }
            field = value
            notifyListeners(this)
        }

    /**
     * Список доступных действий, которые должны находиться в меню.
     */
    val currentActions: List<MenuAction>
        get() = actions.entries
                .filter { !it.value.isHidden }
                .filter { it.key.mode and filterMask != 0 }
                .map { it.key }

    /**
     * Добавляет действия в меню
     *
     * @param actions действия, которые нужно добавить
     */
    fun addActions(actions: Collection<MenuAction>) {
        actions.forEach { addAction(it) }
    }

    /**
     * Добавляет действие в меню
     *
     * @param action действие, которое нужно добавить в меню
     */
    fun addAction(action: MenuAction) {
        // Re-adding an existing action replaces its state with a fresh one, so it becomes visible
        // and enabled again.
        actions[action] = ActionState()
        notifyListeners(this)
    }

    /**
     * Удаляет все действия из меню
     */
    fun clearActions() {
        if (actions.isEmpty()) {
            return
        }
        actions.clear()
        notifyListeners(this)
    }

    /**
     * Начинает слушать изменения в этом меню
     */
    fun addListener(listener: OnActionMenuModifiedListener) {
        // Duplicates are checked by identity, not equals, so one listener instance is notified
        // only once per change.
        if (listeners.any { it === listener }) {
            return
        }
        listeners.add(listener)
    }

    /**
     * Дизактивирует действие <code>action</code> так что оно будет недоступно пользователю.
     *
     * @param action действие, которое нужно дизактивировать
     */
    fun disableAction(action: MenuAction) {
        actions[action]?.let {
            it.isDisabled = true
            notifyListeners(this)
        } ?: throw IllegalArgumentException("The passed action doesn't exist")
    }

    /**
     * Активирует действие <code>action</code> так что оно снова станет доступно пользователю.
     *
     * @param action действие, которое нужно активировать
     */
    fun enableAction(action: MenuAction) {
        actions[action]?.let {
            it.isDisabled = false
            notifyListeners(this)
        } ?: throw IllegalArgumentException("The passed action doesn't exist")
    }

    /**
     * Дизактивирует и скрывает действие <code>action</code>.
     *
     * @param action действие, которое нужно дизактивировать и скрыть
     */
    fun hideAndDisable(action: MenuAction) {
        // Each step notifies listeners on its own, so listeners may be called more than once for
        // one call.
        hideAction(action)
        disableAction(action)
    }

    /**
     * Дизактивирует и скрывает действие с идентификатором <code>id</code>.
     *
     * @param id идентификатор действия, которое нужно дизактивировать и скрыть
     */
    fun hideAndDisableById(id: Int) {
        // Throws when no action matches, including when id is 0.
        val action = findActionById(id) ?: throw IllegalArgumentException("The passed action doesn't exist")
        hideAction(action)
        disableAction(action)
    }

    /**
     * Активирует и показывает действие <code>action</code>.
     *
     * @param action действие, которое нужно активировать и показать
     */
    fun showAndEnable(action: MenuAction) {
        showAction(action)
        enableAction(action)
    }

    /**
     * Активирует и показывает действие с идентификатором <code>id</code>.
     *
     * @param id идентификатор действия, которое нужно активировать и показать
     */
    fun showAndEnableById(id: Int) {
        val action = findActionById(id) ?: throw IllegalArgumentException("The passed action doesn't exist")
        showAction(action)
        enableAction(action)
    }

    /**
     * Позволяет увидеть действие <code>action</code>.
     *
     * @param action действие, которое нужно показать
     */
    private fun showAction(action: MenuAction) {
        // Listeners are notified twice on a real change: once from the setter of isHidden and once
        // here; on no change, only here.
        actions[action]?.let {
            it.isHidden = false
            notifyListeners(this)
        } ?: throw IllegalArgumentException("The passed action doesn't exist")
    }

    /**
     * Позволяет скрывать действие <code>action</code>.
     *
     * @param action действие, которое нужно скрыть
     */
    private fun hideAction(action: MenuAction) {
        actions[action]?.let {
            it.isHidden = true
            notifyListeners(this)
        } ?: throw IllegalArgumentException("The passed action doesn't exist")
    }

    /**
     * Останавливает слушание изменений данного меню.
     */
    fun removeListener(listener: OnActionMenuModifiedListener) {
        // Listeners are compared by identity, so one equal-but-distinct listener is never removed
        // in place of another; every identical copy is removed.
        listeners.removeAll { it === listener }
    }

    /**
     * Заполняет данное меню <smth><code>menu</code></smth> действиями.
     */
    @JvmOverloads
    fun populateMenu(menu: Menu, groupId: Int=0) {
        menu.clear()
        // The filtered list is taken once and also handed to addSubMenu, so hidden or filtered-out
        // actions never become sub-items.
        val actions = currentActions
        actions.forEach {
            // Only actions whose parentId equals groupId are top-level here; the rest are reached
            // through addSubMenu of their parent.
            if (it.parent != groupId) {
                return@forEach
            }

            if (!it.subMenu) {
                addMenuItem(menu, it)
            } else {
                addSubMenu(menu, it, actions)
            }
        }
    }

    fun populatePopupMenu(popupMenu: PopupMenu, groupId: Int = 0) {
        populateMenu(popupMenu.menu, groupId)
    }

    /**
     * Добавляет действие <code>action</code> в <code>menu</code> в соответствии с настройками действия.
     *
     * @param menu   само м-ню
     * @param action данные о действии
     */
    private fun addMenuItem(menu: Menu, action: MenuAction) {
        val item = menu.add(action.group, action.id, action.order, action.title)

        if (action.icon != 0) {
            item.icon = context.resources.getDrawable(action.icon).apply {
                // mutate() keeps the tint from spreading to other users of the same drawable.
                mutate()
                setColorFilter(ThreadUtils.getColor(context, R.attr.colorOnPrimary), PorterDuff.Mode.SRC_ATOP)
            }
        }

        item.setShowAsAction(action.showAsAction)

        // The NUL character means no shortcut is set.
        if (action.shortcut != '\u0000') {
            item.alphabeticShortcut = action.shortcut
        }

        item.setOnMenuItemClickListener(MenuItemClickListener(action))

        // Every action reaching here came from currentActions, so isHidden is false at this point.
        item.isEnabled = !isDisabled(action)
        item.isVisible = !isHidden(action)
    }

    private fun addSubMenu(menu: Menu, action: MenuAction, allActions: List<MenuAction>) {

        // Children are matched by the parent's itemId, so an action with parentId equal to its own
        // itemId would recurse without end.
        val subMenuItems = allActions.filter { it.parent == action.id }

        // A submenu with no current children is not added at all, rather than left as an empty
        // entry.
        if (subMenuItems.isEmpty()) {
            return;
        }

        val subMenu = menu.addSubMenu(action.group, action.id, action.order, action.title)

        if (action.icon != 0) {
            subMenu.setIcon(context.resources.getDrawable(action.icon).apply {
                mutate()
                // Submenu icons are tinted with colorOnBackground, while plain items use
                // colorOnPrimary.
                setColorFilter(ThreadUtils.getColor(context, R.attr.colorOnBackground), PorterDuff.Mode.SRC_ATOP)
            })
        }

        subMenuItems.forEach {
            if (!it.subMenu) {
                addMenuItem(subMenu, it)
            } else {
                addSubMenu(subMenu, it, allActions)
            }
        }
    }


    /**
     * Состояние действия <code>action</code>: дизактивировано ли оно.
     */
    fun isDisabled(action: MenuAction): Boolean {
        val state = actions[action] ?: throw IllegalArgumentException("The passed action doesn't exist")
        return state.isDisabled
    }

    /**
     * Состояние действия <code>action</code>: скрыто ли оно.
     */
    fun isHidden(action: MenuAction): Boolean {
        val state = actions[action] ?: throw IllegalArgumentException("The passed action doesn't exist")
        return state.isHidden
    }

    /**
     * Этот класс хранит состояние каждого действия. Не дает извне получить к нему доступ.
     */
    private inner class ActionState {
        private var _isDisabled = false

        /**
         * Дизактивировано ли это действие или нет.
         * Дизактивированное действие нельзя использовать, оно отображается серым цветом в попапменю.
         */
        var isDisabled: Boolean
            get() = _isDisabled
            set(value) {
                // Setting the same value again does not notify listeners.
                if (_isDisabled == value) {
                    return
                }
                _isDisabled = value
                notifyListeners(this@ActionMenu)
            }

        private var _isHidden = false

        /**
         * Скрыто ли это действие или нет.
         *
         * Скрытое действие не видно, им нельзя воспользоваться.
         */
        var isHidden: Boolean
            get() = _isHidden
            set(value) {
                if (_isHidden == value) {
                    return
                }
                _isHidden = value
                notifyListeners(this@ActionMenu)
            }
    }

    /**
     * Обработчик события "action menu was modified"
     */
    interface OnActionMenuModifiedListener {
        /**
         * Будет вызван, если действие меню было изменено. Изменеием является все правки и настройки.
         */
        fun onActionMenuModified()
    }

    fun findActionById(id: Int): MenuAction? {
        // An id of 0 is never matched, even if an action has itemId 0.
        if (id == 0) {
            return null
        }

        // When several actions share an itemId, the first in map order is returned.
        actions.keys.forEach {
            if (it.id == id) {
                return it
            }
        }

        return null
    }

    /**
     * Removes the action with the id; an id that no action has is ignored.
     */
    fun removeItem(id: Int) {
        val action = findActionById(id) ?: return
        actions.remove(action)
        notifyListeners(this)
    }

    fun containsId(id: Int): Boolean {
        return findActionById(id) != null
    }

    /**
     * Статические методы для ActionMenu
     */
    companion object {
        /**
         * Оповестить прослушиваетелей, что состояние меню изменилось
         */
        private fun notifyListeners(menu: ActionMenu) {
            // Listeners must not add or remove listeners from inside the callback, since the list
            // is walked directly.
            for (listener in menu.listeners) {
                listener.onActionMenuModified()
            }
        }
    }
}
