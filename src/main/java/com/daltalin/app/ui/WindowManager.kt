package com.daltalin.app.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import com.daltalin.app.core.AppActivity
import com.daltalin.app.core.AppContext
import com.daltalin.app.core.IntentReceiver
import com.daltalin.app.util.Savable
import com.daltalin.filemanager.FileWindow
import com.daltalin.ui.ActionMenu
import com.qamar.editor.cpp.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.NotSerializableException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import unnamed.MenuContributor
import unnamed.MenuPopulator
import unnamed.PrefsStore

class WindowManager(private val context: AppContext) : AppActivity.OnFirstRunListener,
	AppActivity.OnResumeListener,
	AppActivity.OnPauseListener,
	AppActivity.OnDestroyListener {
	
	
	private lateinit var mainSlot: WindowSlot
	private var bottomSlot: WindowSlot? = null
	private var leftSlot: WindowSlot? = null
	
	/**
	 * Registration happens before the property initializers below run, so lifecycle callbacks must
	 * not arrive during construction.
	 */
	init {
		context.windowManager = this
		context.addOnFirstRunListener(this)
		context.addOnResumeListener(this)
		context.addOnPauseListener(this)
		context.addOnDestroyListener(this)
	}
	
	private val settings = PrefsStore(context, "WindowManager")
	private val slots = HashMap<SlotId, WindowSlot>()
	private val addedListeners = ArrayList<OnWindowAddedListener>()
	private val removedListeners = ArrayList<OnWindowRemovedListener>()
	private val visibleListeners = ArrayList<OnWindowVisibleListener>()
	
	private val menuItemIds: MutableList<Int> = ArrayList()
	
	/**
	 * Windows whose slot is missing fall back to bottom, then left, then main, which always exists
	 * after initSlots.
	 */
	val defaultSlot: WindowSlot
		get() = bottomSlot ?: leftSlot ?: mainSlot
	
	override fun onFirstRun() {
		saveWindows()
	}
	
	fun getSlot(id: SlotId): WindowSlot? {
		return slots[id]
	}
	
	fun findSlotId(slot: WindowSlot): SlotId {
		for (id in slots.keys) {
			if (slot == slots[id]) {
				return id
			}
		}
		throw IllegalArgumentException("Passed slot is not valid")
	}
	
	fun notifyAdded(window: Window) {
		if (!window.isRestorable) {
			return
		}
		
		if (window is IntentReceiver) {
			context.intentManager.register(window)
		}
		
		for (listener in addedListeners) {
			listener.onWindowAdded(window)
		}
	}
	
	fun createDefaultWindow(): Window {
		val wnd: Window = FileWindow()
		wnd.setContext(context)
		wnd.isMainWindow = true
		return wnd
	}
	
	fun updateMenuVisibility() {
		// Only acts while a single slot is shown, the state toggleSlot leaves behind.
		if (!hasSingleActiveSlot()) {
			return
		}
		
		// Get the current active slot
		val slot = findActiveSlot()!!
		// The left slot, when present, owns the menu button; any other active slot hides its own.
		val mSlot = leftSlot ?: mainSlot
		
		// Check if the slot is not the slot that holds the menu
		if (slot != mSlot) {
			// Hide the menu button on that slot
			slot.actionBar?.menuButton?.visibility = View.GONE
		}
		
		// Show the other slots again
		for (view in collectViews(context.activity.contentView)) {
			view.visibility = View.VISIBLE
		}
	}
	
	/**
	 * Returns the slot that is visible, or **null** if there are no,
	 * or multiple visible slots
	 *
	 * @return The currently active slot
	 */
	fun findActiveSlot(): WindowSlot? {
		if (!hasSingleActiveSlot()) {
			return null
		}
		
		for (s in slots.values) {
			if (s.isVisible) {
				return s
			}
		}
		
		return null
	}
	
	fun hasMainSlot(): Boolean {
		return ::mainSlot.isInitialized
	}
	
	val main: WindowSlot
		get() = mainSlot
	
	fun getSlots(): Collection<WindowSlot> {
		return slots.values
	}
	
	val currentWindows: Collection<Window>
		get() {
			val windows = ArrayList<Window>()
			for (slot in slots.values) {
				val wnd = slot.currentWindow
				if (wnd != null) {
					windows.add(wnd)
				}
			}
			return windows
		}
	
	val allWindows: List<Window>
		get() {
			val windows = ArrayList<Window>()
			for (slot in slots.values) {
				windows.addAll(slot.windows)
			}
			return windows
		}
	
	/**
	 * True when at least one savable window has unsaved changes.
	 */
	val isInitialized: Boolean
		get() {
			val allWindows = allWindows
			for (w in allWindows) {
				if (w !is Savable) {
					continue
				}
				val s = w
				if (!s.isSaved) {
					return true
				}
			}
			return false
		}
	
	fun initSlots() {
		val activity: AppActivity = context.activity
		
		// The main slot is required in every layout; left and bottom slots are optional.
		mainSlot = activity.findViewById<WindowSlot>(R.id.main_slot)!!
		mainSlot.appContext = context
		slots[SlotId.SLOT_MAIN] = mainSlot
		
		bottomSlot = activity.findViewById(R.id.bottom_slot)
		if (bottomSlot != null) {
			bottomSlot!!.appContext = context
			slots[SlotId.SLOT_BOTTOM] = bottomSlot!!
		}
		
		leftSlot = activity.findViewById(R.id.left_slot)
		if (leftSlot != null) {
			leftSlot!!.appContext = context
			slots[SlotId.SLOT_LEFT] = leftSlot!!
		}
		
		// Set the menu to be visible on the appropriate slot
		val mSlot = leftSlot ?: mainSlot
		mSlot.showMenu = true
		
		// When there is only one slot, remove the fullscreen menu item
		if (slots.size == 1) {
			val ab = mSlot.defaultActionBar
			ab.menu.removeItem(R.id.action_fullscreen)
		}
	}
	
	/**
	 * Windows are gathered and positions saved before clearing, because initSlots replaces the
	 * slot views and restoreSlotWindow reads those positions back.
	 */
	fun reloadSlots() {
		val currentWindows: MutableList<Window> = ArrayList()
		
		mainSlot.run {
			currentWindows.addAll(windows)
			saveSlotPosition(this)
			clearWindows()
		}
		
		leftSlot?.run {
			currentWindows.addAll(windows)
			saveSlotPosition(this)
			clearWindows()
		}
		
		bottomSlot?.run {
			currentWindows.addAll(windows)
			saveSlotPosition(this)
			clearWindows()
		}
		
		slots.clear()
		initSlots()
		
		for (wnd in currentWindows) {
			val targetId = wnd.originalSlot
			// Windows return to the slot they came from, or the default slot when the new layout
			// lacks it.
			val slot = getSlot(targetId) ?: defaultSlot
			slot.addWindow(wnd)
		}
		
		// Update the current windows
		for (slot in slots.values) {
			restoreSlotWindow(slot)
		}
	}
	
	override fun onDestroy() {
		for (w in allWindows.filter { it.isInitialized }) {
			w.onDestroy()
		}
		
		// mainSlot is lateinit; saving before initSlots would throw.
		if (hasMainSlot()) {
			saveWindows()
		}
	}
	
	fun hasSingleActiveSlot(): Boolean {
		var visible = 0
		for (slot in slots.values) {
			if (slot.isVisible) {
				visible++
			}
		}
		return visible == 1
	}
	
	fun restoreWindows() {
		val files = storageDir.list()
		val windows = arrayOfNulls<Window>(files?.size ?: 0)
		
		var index = 0
		// Reads files 0, 1, 2... and stops at the first gap; the array is sized from the directory
		// listing, which holds at least as many entries as consecutive numbered files.
		while (true) {
			val file = File(storageDir, index.toString())
			if (!file.exists()) {
				break
			}
			
			var wnd: Window? = null
			try {
				wnd = deserializeWindow(index)
			} catch (e: Throwable) {
				e.printStackTrace()
			}
			windows[index] = wnd
			index++
		}
		
		// We remove the invalid windows
		val tempList: MutableList<Window> = ArrayList()
		for (w in windows) {
			if (w != null && w.isRestorable) {
				tempList.add(w)
			}
		}
		// Copy to a mutable list, so the default window can be inserted
		val filteredWindows = tempList.toMutableList()
		
		// Make sure that there is at least one main window
		if (!filteredWindows.any { it.isMainWindow }) {
			filteredWindows.add(0, createDefaultWindow())
		}
		// Make sure that, there is only one main window
		if (filteredWindows.count { it.isMainWindow } > 1) {
			filteredWindows.filter { it.isMainWindow }
				.forEachIndexed { i, w ->
					if (i > 0) {
						w.isMainWindow = false
					}
				}
		}

		// Add the deserialized windows to their slots
		for (wnd in filteredWindows) {
			val slot = getSlot(wnd.originalSlot) ?: defaultSlot
			slot.addWindow(wnd)
		}
		
		// Update the current windows
		for (slot in slots.values) {
			restoreSlotWindow(slot)
		}
	}
	
	/**
	 * Serializes all restorable windows of the slots, and saves the
	 * position of the current window of each slot.
	 */
	fun saveWindows() {
		// Collect the windows that will be saved
		val windows: MutableList<Window> = mutableListOf()
		
		windows.addAll(mainSlot.originalWindows)
		leftSlot?.let {
			windows.addAll(it.originalWindows)
		}
		bottomSlot?.let {
			windows.addAll(it.originalWindows)
		}
		
		// Create the temporary directory
		val tempDir = File(AppContext.tmpDir, "wm")
		// The temp dir is rebuilt on every save and copied over storageDir, so files from earlier
		// saves with higher indices are not removed here.
		tempDir.deleteRecursively()
		tempDir.mkdirs()
		
		// Serialize each window separately
		var index = 0
		var serializableException: NotSerializableException? = null
		for (w in windows) {
			try {
				if (!w.isRestorable) {
					continue
				}
				
				val dest = File(tempDir, index.toString())
				serializeWindow(w, dest)
				index++
			} catch (e: NotSerializableException) {
				// This is so even if there were unserializeable windows,
				// All the other windows will be saved
				serializableException = e
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		
		// Thrown only after every other window was written to the temp dir, and before the copy
		// below, so storageDir keeps the previous save when any window fails to serialize.
		serializableException?.let { throw it }
		
		// NOTE: This code will only run if no exceptions where thrown
		// Copy the temp dir to the storage directory
		storageDir.deleteRecursively()
		storageDir.mkdirs()
		// Windows are numbered 0..n-1 in the temp dir so that restoreWindows can read them back in
		// order until the first missing index.
		tempDir.copyRecursively(storageDir, overwrite = true)
		
		// Save the position of all windows
		for (slot in slots.values) {
			val wnd = slot.currentWindow ?: continue
			
			val windows = slot.windows
			val wndPos = windows.indexOf(wnd)
			var nJumps = 0
			for (i in 0 until wndPos) {
				val wnd2 = windows[i]
				if (!wnd2.isRestorable) {
					nJumps++
				}
			}
			val pos = wndPos - nJumps
			// The saved index counts only restorable windows, so skipped ones before the current
			// window are subtracted; a non-restorable current window points at its restorable
			// predecessor. Example: windows [A, x, B] with x not restorable and B current gives 2
			// - 1 = 1, B's index among saved files.
			saveSlotPosition(slot, if (wnd.isRestorable) pos else pos - 1)
		}
	}
	
	fun showSlotMenu() {
		for (s in slots.values) {
			if (s.isMenuVisible) {
				s.actionBar?.menuButton?.let {
					showPopupMenu(it)
				}
				break
			}
		}
	}
	
	/**
	 * Add a new window to the preferred window
	 * slot.
	 *
	 * <br></br>
	 *
	 * if the window's preferred slot isn't available,
	 * then this will add the window to the default
	 * slot
	 *
	 * @param wnd The new Window
	 */
	fun addWindow(wnd: Window) {
		// Index -1 is passed through to insertWindow unchanged.
		addWindowAt(wnd, -1)
	}
	
	fun addWindowAt(wnd: Window, index: Int) {
		if (wnd is IntentReceiver) {
			context.intentManager.register(wnd)
		}
		
		val targetId = wnd.preferredSlot
		val slot = getSlot(targetId) ?: defaultSlot
		slot.insertWindow(index, wnd)
		
		for (listener in addedListeners) {
			listener.onWindowAdded(wnd)
		}
	}
	
	fun hasSlot(slotId: SlotId): Boolean {
		return slots[slotId] != null
	}
	
	/**
	 * Show the window, and restore it if it hasn't been initialized
	 *
	 * @param window Window to be shown
	 */
	fun showWindow(window: Window) {
		if (!window.isInitialized) {
			window.restore()
		}
		
		// Throws if the window has not been added to a slot.
		val slot = window.slot!!
		slot.currentWindow = window
	}
	
	fun removeWindow(wnd: Window) {
		if (wnd is IntentReceiver) {
			context.intentManager.unregister(wnd)
		}
		
		for (slot in slots.values) {
			if (slot.containsWindow(wnd)) {
				slot.removeWindow(wnd)
				break
			}
		}
		
		for (listener in removedListeners) {
			listener.onWindowRemoved(wnd)
		}
	}
	
	fun <T : Window> getWindowsOfType(c: Class<T>): Collection<T> {
		// The cast cannot fail because the filter already checked isInstance.
		return allWindows.filter { c.isInstance(it) }.map { it as T }
	}
	
	private fun serializeWindow(wnd: Window, dest: File) {
		// Uninitialized windows are written as they are, without an onSerialize call.
		if (wnd.isInitialized) {
			wnd.onSerialize()
		}
		ObjectOutputStream(FileOutputStream(dest)).use {
			it.writeObject(wnd)
		}
	}
	
	/**
	 * Toggle a slot: if the slot is already the only visible slot,
	 * the other slots are shown again, otherwise only this slot
	 * is shown
	 *
	 * @param slot Slot to toggle
	 */
	fun toggleSlot(slot: WindowSlot): Boolean {
		val activeSlot = findActiveSlot()
		
		// The slot is already the only visible slot,
		// so show the other slots again
		if (activeSlot == slot) {
			updateMenuVisibility()
			return false
		}
		
		showSlot(slot)
		return true
	}
	
	private fun deserializeWindow(index: Int): Window {
		RemappingObjectInputStream(
			FileInputStream(
				File(storageDir, index.toString())
			)
		).use {
			val wnd = it.readObject() as Window
			wnd.setContext(context)
			wnd.onDeserialize()
			return wnd
		}
	}
	
	fun restoreSlotWindow(slot: WindowSlot) {
		val key = KEY_SLOT_POS + ":" + slot.slotId
		// -1 is passed when no position was saved for this slot.
		slot.setCurrentWindow(settings.getInt(key, -1))
	}
	
	fun <T : Window> findWindowByClass(cls: Class<T>): T? {
		// Matches the exact class only; findWindowByType also accepts subclasses.
		val wnd = allWindows.firstOrNull { cls == it.javaClass }
			?: return null
		if (!wnd.isInitialized) {
			wnd.restore()
		}
		return wnd as T
	}
	
	/**
	 * Find the first appearing window that is of type T, restoring
	 * it on-demand.
	 *
	 * @param c    Class token of the desired window type
	 * @param <T>  desired type, this should be a subclass of *Window*
	 * @return The found window, or **null** if the window wasn't found
	 */
	fun <T : Window> findWindowByType(c: Class<T>): T? {
		val wnd = allWindows.firstOrNull { c.isInstance(it) }
			?: return null
		
		if (!wnd.isInitialized) {
			wnd.restore()
		}
		return wnd as T
	}
	
	fun saveSlotPosition(slot: WindowSlot, pos: Int = slot.currentWindowPos) {
		val key = KEY_SLOT_POS + ":" + slot.slotId
		settings.putInt(key, pos)
		settings.save()
	}
	
	override fun onAppResume() {
		for (w in allWindows.filter { it.isInitialized }) {
			w.onResume()
		}
	}
	
	/**
	 * Replace a window with another.
	 *
	 * @param wnd         Window to be replaced
	 * @param replacement The replacement window
	 */
	fun replaceWindow(wnd: Window, replacement: Window, restore: Boolean = true) {
		// Deregistration and listeners run only after the slot replaced the window; a closed
		// window throws before anything changes.
		val slot = wnd.slot ?: throw IllegalArgumentException("The window being replaced isn't open")
		slot.replaceWindow(wnd, replacement, restore)
		
		if (wnd is IntentReceiver) {
			context.intentManager.unregister(wnd)
		}
		
		if (replacement is IntentReceiver) {
			context.intentManager.register(replacement)
		}
		
		for (listener in removedListeners) {
			listener.onWindowRemoved(wnd)
		}
		
		for (listener in addedListeners) {
			listener.onWindowAdded(replacement)
		}
	}
	
	fun showPopupMenu(anchor: View) {
		val menu = ActionMenu(context)
		MenuPopulator.populateMenu(context, context.activity, menu)
		
		for (contrib in context.getMenuContributors()) {
			contrib.populateMenu(menu)
		}
		// The other services' actions (Settings) join them.
		for (service in context.services) {
			if (service !is MenuContributor) MenuPopulator.populateMenu(context, service, menu)
		}
		
		// Ids registered through addMenuItemId are removed after contributors run, so they are
		// hidden even if a contributor adds them.
		for (id in menuItemIds) {
			menu.removeItem(id)
		}
		
		val popupMenu = PopupMenu(context, anchor)
		val popupMenuItems = popupMenu.menu
		menu.populateMenu(popupMenuItems)
		popupMenu.show()
	}
	
	fun addMenuItemId(id: Int) {
		menuItemIds.add(id)
	}
	
	fun addVisibleListener(listener: OnWindowVisibleListener) {
		if (!visibleListeners.contains(listener)) {
			visibleListeners.add(listener)
		}
	}
	
	fun notifyWindowVisible(wnd: Window, slot: WindowSlot) {
		for (listener in visibleListeners) {
			listener.onWindowVisible(wnd, slot)
		}
	}
	
	fun showSlot(slot: WindowSlot) {
		val rootLayout = context.activity.contentView
		val viewStack: MutableList<View> = ArrayList()
		
		var curView: View = slot
		// Keeps the slot and all its ancestors visible up to the content root; every other view
		// under the root is hidden.
		while (curView !== rootLayout) {
			curView.visibility = View.VISIBLE
			viewStack.add(curView)
			curView = curView.parent as View
		}
		
		for (view in collectViews(rootLayout)) {
			if (!viewStack.contains(view)) {
				view.visibility = View.GONE
			}
		}
		
		slot.actionBar?.menuButton?.visibility = View.VISIBLE
	}
	
	
	fun collectViews(viewGroup: ViewGroup?): Set<View> {
		val set = HashSet<View>()
		
		if (viewGroup !is WindowSlot) {
			// Throws on a null group.
			for (i in 0 until viewGroup!!.childCount) {
				val view = viewGroup.getChildAt(i)
				set.add(view)
				
				if (view is ViewGroup) {
					set.addAll(collectViews(view))
				}
			}
		}
		
		return set
	}
	
	override fun onAppPause() {
		for (w in allWindows.filter { it.isInitialized }) {
			w.onPause()
		}
		
		// Windows are saved on every pause, so restoreWindows sees the latest state after the
		// process is killed.
		if (hasMainSlot()) {
			saveWindows()
		}
	}
	
	/**
	 * Lists available slots on which a window can be
	 * shown
	 *
	 */
	enum class SlotId {
		SLOT_LEFT, SLOT_MAIN, SLOT_BOTTOM
	}
	
	interface OnWindowAddedListener {
		fun onWindowAdded(wnd: Window)
	}
	
	interface OnWindowRemovedListener {
		fun onWindowRemoved(wnd: Window)
	}
	
	interface OnWindowVisibleListener {
		fun onWindowVisible(wnd: Window, slot: WindowSlot)
	}
	
	
	/**
	 * This class is used during deserialization of a window, it maps
	 * class names in the stream that start with the old "com.qamar"
	 * package to the "com.daltalin" package, when the serial version
	 * of the mapped class matches.
	 */
	private class RemappingObjectInputStream
	@Throws(IOException::class)
	constructor(inputStream: InputStream) : ObjectInputStream(inputStream) {
		@Throws(IOException::class, ClassNotFoundException::class)
		override fun readClassDescriptor(): ObjectStreamClass {
			val osc = super.readClassDescriptor()
			// Only names with the "com.qamar" prefix are remapped; when the renamed class has a
			// different serialVersionUID the stream's descriptor is returned unchanged, so the
			// usual version check still applies.
			if (!osc.name.startsWith("com.qamar")) {
				return osc
			}
			// Class.forName throws ClassNotFoundException if the renamed class does not exist;
			// restoreWindows catches it and drops that window.
			val realStreamClass = ObjectStreamClass.lookup(
				Class
				.forName(
					osc.name.replace("com.qamar", "com.daltalin")
				)
			)
			return if (realStreamClass.serialVersionUID != osc.serialVersionUID) {
				osc
			} else realStreamClass
		}
	}
	
	companion object {
		private val tag = WindowManager::class.java.simpleName
		private val storageDir = File(
			AppContext.rootDir, "var/wm"
		)
		private const val KEY_SLOT_POS = "com.qamar.app.key.slot_pos"
	}
	
}
