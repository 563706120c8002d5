/*
 * Shows a browsable list of files and folders in a window and handles selection, navigation,
 * searching and file operations on it. Clicks and long clicks arrive from the FileList, and the
 * action bar's mode bits choose between opening a node and changing the selection. Copy, cut and
 * delete hand the selected nodes to a FileOperation, and then Done resets the selection. A search
 * runs LoadFileTask on its own thread, which adds each match back on the UI thread through
 * onNodeFound. The current node is saved in backupNode on serialization, and init reopens it.
 */
package com.daltalin.filemanager

import android.text.Selection
import android.widget.EditText
import android.widget.PopupMenu
import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.app.ui.Dialog
import com.daltalin.app.ui.Window
import com.daltalin.app.ui.WindowManager
import com.daltalin.tree.NodeView
import com.daltalin.ui.Action
import com.daltalin.ui.ActionMenu
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.FileReader
import unnamed.MenuPopulator
import unnamed.PreferenceOption
import unnamed.PrefsStore
import unnamed.ThreadUtils
import unnamed.TreeNode
import unnamed.LoadFileTask
import java.io.File

class FileWindow() : Window(), NodeView.OnNodeClickListener, NodeView.OnNodeLongClickListener, FileManager.OnFileOperationFinishedListener, ConfirmationDialog.OnConfirmedListener, FileManager.OnNodeFoundListener {

	@Transient
	private lateinit var fileList: FileList
	@Transient
	private lateinit var preferences: PrefsStore
	private var icon: Int = 0
	/**
	 * Not marked transient, unlike the view fields, so the last folder outlives serialization and
	 * init reopens it instead of the root node.
	 */
	private var backupNode: FileNode? = null
	@Transient
	private var searchBar: SearchBar? = null
	@Transient
	private var searchThread: Thread? = null

	init {
		println()
		println()
		println()
	}

	/**
	 * fileList must be assigned here before setNode or any other method that reads it is called.
	 */
	override fun init() {
		title = "File manager"

		fileList = FileList(this)
		fileList.onNodeClickListener = this
		fileList.onNodeLongClickListener = this

		content = fileList
		preferences = PrefsStore(context, "application")

		setNode(backupNode ?: FileReader.getRootNode())
		defaultBottom = -2
	}

	override fun getPreferredSlot(): WindowManager.SlotId? {
		return WindowManager.SlotId.SLOT_LEFT
	}

	/**
	 * Stores the node only when it is a FileNode; other nodes leave the earlier backup in place.
	 */
	override fun onSerialize() {
		super.onSerialize()
		val node = getNode()
		if (node is FileNode) backupNode = node
	}

	/**
	 * Saves the open folder's path each time the window is shown.
	 */
	override fun onVisible() {
		val node = getNode()
		if (node is FileNode) {
			preferences.putString("com.qamar.filemanager.key.current_file", node.path)
			preferences.save()
		}
	}

	/**
	 * While mode bit 2 or 4 is set, a click toggles the selection like a long click. Otherwise
	 * openable path nodes are entered, and plain files are opened through the FileManager service.
	 */
	override fun onNodeClick(view: NodeView) {
		val node = view.node
		if ((actionBar.mode and 6) != 0) {
			onNodeLongClick(view)
			return
		}

		val isPathNode = node is PathNode
		if ((node as? PathNode)?.isOpenable() == true) {
			setNode(node)
		} else {
			if (isPathNode && (node as PathNode).isFile) {
				val file = (node as PathNode).file
				context.getService(FileManager::class.java).openFile(file)
			}
		}
	}

	/**
	 * Selection states: from the normal mode, the first long click sets bit 2 with one node
	 * selected. Long-clicking that same node again calls Done. Selecting a second node swaps bit 2
	 * for bit 4. Deselecting back down to one node restores bit 2.
	 */
	override fun onNodeLongClick(view: NodeView) {
		val node = view.node
		if (node !is PathNode) return

		// The back entry can never be selected.
		if (node == fileList.getBackNode()) return

		if ((actionBar.mode and 2) != 0) {
			if (fileList.isSelected(node)) {
				Done()
			} else {
				actionBar.removeMode(2)
				actionBar.addMode(4)
				fileList.select(view.getNode())
			}
		} else if ((actionBar.mode and 4) != 0) {
			if (fileList.isSelected(view.getNode())) {
				fileList.deselect(view.getNode())
				if (fileList.getSelectedNodesSize() == 1) {
					actionBar.addMode(2)
					actionBar.removeMode(4)
				}
			} else {
				fileList.select(node)
			}
		} else {
			actionBar.removeMode(1)
			actionBar.addMode(2)

			fileList.select(view.getNode())
		}
	}

	fun getNode(): TreeNode? = fileList.parentNode

	fun getFile(): File? {
		return (fileList.parentNode as? PathNode)?.file
	}

	fun open(file: File) {
		setFile(file)
		open()
	}

	fun refresh() {
		fileList.refresh()
	}

	/**
	 * When the list shows no PathNode, the search starts from the top of the history instead. If
	 * neither is a PathNode, it stops with a toast.
	 */
	fun search(regex: String) {
		actionBar.mode = 9
		var node = fileList.parentNode
		if (node !is PathNode) node = fileList.history.peek()
		if (node !is PathNode) {
			ThreadUtils.showToast(context, "Can't search here")
			return
		}
		fileList.clearNodes()
		enableProgressBar(true)
		// Results arrive asynchronously through onNodeFound, so the list is cleared first.
		val thread = Thread(LoadFileTask(this, regex, node))
		thread.start()
		searchThread = thread
	}

	override fun onFileOperationFinished() {
	}

	override fun getIcon(): Int {
		return R.drawable.ic_folder_black_24dp
	}

	fun setFile(file: File?) {
		setNode(FileNode(file!!))
	}

	override fun setIcon(icon: Int) {
		this.icon = icon
	}

	/**
	 * When filter mask bit 8 is set, a search is stopped and its progress bar is hidden before
	 * navigating. Every navigation then resets the mode to 1, which drops any selection mode.
	 */
	fun setNode(node: TreeNode) {
		if ((menu.filterMask and 8) != 0) {
			searchThread!!.interrupt()
			enableProgressBar(false)
		}
		actionBar.mode = 1
		fileList.openNode(node)
	}

	@PreferenceOption(path = "File manager", defaultBoolean = false)
	fun setShowHiddenFiles(b: Boolean) {
		// The flag is shared through FileManager, so the refresh is skipped when nothing changes.
		if (FileManager.SHOW_HIDDEN_FILES == b) return
		FileManager.SHOW_HIDDEN_FILES = b
		fileList.refresh()
	}

	/**
	 * Called after the Delete dialog is confirmed. It runs operation 3 on every selected node. The
	 * sources are copied before Done clears the selection.
	 */
	override fun onConfirmed() {
		val fileOperation = FileOperation(context)
		fileOperation.getSources().addAll(fileList.selectedNodes)
		fileOperation.setOnFinishedListener(this)
		fileOperation.setOperation(3)
		fileOperation.start()
		Done()
	}

	@Action(title = 2131820594, showAsAction = Action.ShowAsAction.NEVER, icon = 2131230832, order = 4)
	private fun Back() {
		val node = fileList.back()
		if (node != null) {
			setNode(node)
		}
	}

	@Action(title = 2131820656, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230901, order = 3)
	private fun Storage() {
		setNode(PathNode.fromPath(FileManager.storageRootPath))
	}

	@Action(title = 2131820601, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230844, mode = 6, order = 4)
	private fun Copy() {
		// The paste target is chosen in a dialog that starts at the current folder.
		// transferSelectionTo runs with mode 1.
		val fileDialog = FileDialog(context)
		fileDialog.setMode(FileDialog.SELECT_MODE)
		fileDialog.title = "Paste"
		fileDialog.positiveButtonText = "Paste"
		fileDialog.setOnFileSelectedListener { file ->
			transferSelectionTo(file, 1)
			true
		}
		fileDialog.open(getNode()!!)
	}

	@Action(title = 2131820604, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230846, mode = 6, order = 5)
	private fun Cut() {
		// Same as Copy but passes mode 2.
		val fileDialog = FileDialog(context)
		fileDialog.setMode(FileDialog.SELECT_MODE)
		fileDialog.title = "Paste"
		fileDialog.positiveButtonText = "Paste"
		fileDialog.setOnFileSelectedListener { file ->
			transferSelectionTo(file, 2)
			true
		}
		fileDialog.open(getNode()!!)
	}

	@Action(title = 2131820606, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230850, mode = 6, order = 6)
	private fun Delete() {
		val confirmationDialog = ConfirmationDialog(context)
		confirmationDialog.onConfirmedListener = this
		// For example, two files and one folder give "Are you sure you want to delete 2 files and
		// 1 folder."
		confirmationDialog.message = "${"Are you sure you want to delete"} ${describeSelection()}"
		confirmationDialog.positiveButtonText = "Yes"
		confirmationDialog.negativeButtonText = "No"
		confirmationDialog.open()
	}

	@Action(title = 2131820608, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230853, mode = 6, order = 2)
	private fun Done() {
		fileList.clearSelection()
		actionBar.removeMode(6)
		actionBar.addMode(1)
	}

	@Action(title = 2131820610, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230855, mode = 6, order = 3)
	private fun Edit() {
		// Opens one edit dialog for each selected FileNode and skips any other node type.
		for (node in fileList.selectedNodes) {
			if (node !is FileNode) continue
			val editFileDialog = EditFileDialog(context)
			editFileDialog.setOnFileOperationFinishedListener(this)
			editFileDialog.open((node as FileNode).file)
		}
		Done()
	}

	@Action(title = 2131820620, showAsAction = Action.ShowAsAction.NEVER, order = 7)
	private fun GoTo() {
		// Fills in the last path that was accepted and puts the cursor at its end.
		val prefValue = preferences.getString("com.qamar.filemanager.key.goto", "")
		val editText = EditText(context)
		editText.isSingleLine = true
		if (prefValue?.isNotBlank() == true) {
			editText.setText(prefValue)
			Selection.setSelection(editText.editableText, prefValue.length)
		}
		val dialog = Dialog(context)
		dialog.title = "Go to..."
		dialog.setContent(editText)
		dialog.positiveButtonText = "Go"
		// A blank or nonexistent path shows a toast and keeps the dialog open. Only an existing
		// path is stored as the next default.
		dialog.setOnPositiveButtonClickListener {
			val str = editText.text.toString()
			if (str.isBlank()) {
				ThreadUtils.showToast(context, "Enter a path")
				return@setOnPositiveButtonClickListener
			}
			val file = File(str)
			if (!file.exists()) {
				ThreadUtils.showToast(context, "Entered path doesn't exist")
				return@setOnPositiveButtonClickListener
			}
			dialog.close()
			setFile(file)
			preferences.putString("com.qamar.filemanager.key.goto", str)
			preferences.save()
		}
		dialog.open()
	}

	@Action(title = 2131820623, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230871, order = 2)
	@ActionTarget(id = arrayOf("com.qamar.ide", "com.daltalin.ide", "com.qamar.terminal", "com.qamar.ide.java", "com.daltalin.ide.c"))
	private fun Home() {
		setNode(PathNode.fromPath(AppContext.userHome))
	}

	@Action(title = 2131820634, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230831, order = 1, id = R.id.action_new)
	private fun New() {
		// Collects this window's actions and those of every menu contributor into a popup anchored
		// on the New button. NewFile and NewFolder appear there through their parent id.
		val actionMenu = ActionMenu(context)
		MenuPopulator.populateMenu(context, this, actionMenu)
		for (action in context.getMenuContributors()) {
			MenuPopulator.populateMenu(context, action, actionMenu)
		}
		val popupMenu = PopupMenu(context, actionBar.findActionView(R.id.action_new))
		actionMenu.populatePopupMenu(popupMenu, R.id.action_new)
		popupMenu.show()
	}

	@Action(title = 2131820611, parent = R.id.action_new, order = 1)
	private fun NewFile() {
		// Needs a PathNode as the open folder. Otherwise, for example during a search, it only
		// shows a toast.
		val file = getFile()
		if (file != null) {
			val newFileDialog = NewFileDialog(context)
			newFileDialog.onFileOperationFinishedListener = this
			newFileDialog.path = (file.path)
			newFileDialog.open()
		} else {
			ThreadUtils.showToast(context, "Can't create a file here")
		}
	}

	@Action(title = 2131820616, parent = R.id.action_new, order = 2)
	private fun NewFolder() {
		val folder = getFile()
		if (folder != null) {
			val newFileDialog = NewFileDialog(context)
			newFileDialog.onFileOperationFinishedListener = this
			newFileDialog.path = (folder.path)
			newFileDialog.mode = NewFileDialog.FOLDER_MODE
			newFileDialog.open()
		} else {
			ThreadUtils.showToast(context, "Can't create a folder here")
		}
	}

	@Action(title = 2131820641, showAsAction = Action.ShowAsAction.NEVER, icon = 2131230898, order = 5)
	private fun Refresh() {
		fileList.refresh()
	}

	@Action(title = 2131820649, showAsAction = Action.ShowAsAction.NEVER, order = 6)
	private fun Search() {
		// The search bar is created once and reused, and each call shows or hides it.
		if (searchBar == null) searchBar = SearchBar(context, this)
		toggleBottom(searchBar!!)
	}

	@Action(title = 2131820650, showAsAction = Action.ShowAsAction.ALWAYS, icon = 2131230903, mode = 6, order = 1)
	private fun SelectAll() {
		// Acts as a toggle: if every node is already selected, it ends selection instead.
		if (!fileList.isAllSelected()) {
			actionBar.removeMode(2)
			actionBar.addMode(4)
			fileList.selectAll()
		} else {
			Done()
		}
	}

	/**
	 * Mode 1 becomes operation 1 and mode 2 becomes operation 2. Any other value starts the
	 * operation without setting one. The sources are added before Done, which clears the
	 * selection.
	 */
	fun transferSelectionTo(file: File, mode: Int) {
		val fileOperation = FileOperation(context)
		fileOperation.getSources().addAll(fileList.selectedNodes)
		fileOperation.setDestination(file)
		fileOperation.setOnFinishedListener(this)
		if (mode == 1) {
			fileOperation.setOperation(1)
		} else if (mode == 2) {
			fileOperation.setOperation(2)
		}
		fileOperation.start()
		Done()
	}

	/**
	 * Counts directories as folders and everything else as files. For example, 1 file and 3
	 * folders give "1 file and 3 folders.", and 2 folders alone give " 2 folders." with a leading
	 * space. An empty selection returns ".".
	 */
	fun describeSelection(): String {
		var files = 0
		var folders = 0

		for (node in fileList.selectedNodes) {
			if (node.isDirectory) {
				folders++
			} else {
				files++
			}
		}

		var text = ""

		if (files > 0) {
			text += "$files"
			if (files == 1) {
				text += " file"
			} else {
				text += " files"
			}
		}

		if (folders > 0) {
			if (files > 0) {
				text += " and"
			}
			text += " $folders"
			if (folders == 1) {
				text += " folder"
			} else {
				text += " folders"
			}
		}

		return text + "."
	}

	// interfaces

	override fun onNodeFound(node: PathNode) {
		// Called from the search thread, so the list is changed only on the UI thread.
		ThreadUtils.runOnUiThread {
			fileList.addNode(node)
		}
	}

	companion object {
		const val serialVersionUID: Long = 5
	}
}
