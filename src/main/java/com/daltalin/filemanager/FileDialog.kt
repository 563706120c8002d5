/*
 * Shows a file browser dialog for opening a file, saving under a new name, or picking a folder or
 * file; setMode picks one of four modes. It hosts a FileList, handles its node clicks, and tracks
 * two things: the folder being shown (node) and a separately highlighted entry (selectedNode). On
 * the positive button, OPEN_MODE passes the chosen file to FileManager.openFile. The other modes
 * hand it to an OnFileSelectedListener, which must be set, and only a true result from it closes
 * the dialog. The last folder used is stored in PrefsStore under the key read at construction.
 */
package com.daltalin.filemanager

import android.text.Selection
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.Dialog
import com.daltalin.tree.NodeView
import com.daltalin.ui.Action
import com.daltalin.ui.ActionMenu
import com.qamar.editor.cpp.R
import java.io.File
import unnamed.ActionTarget
import unnamed.MenuPopulator
import unnamed.PrefsStore
import unnamed.ThreadUtils
import unnamed.TreeNode

class FileDialog : Dialog, NodeView.OnNodeClickListener, FileManager.OnFileOperationFinishedListener {
    interface OnFileSelectedListener {
        fun onFileSelected(f: File): Boolean
    }

    private var mode = 0
    private val fileList: FileList
    private val preferences: PrefsStore
    private val nameView: EditText
    private var onFileSelectedListener: OnFileSelectedListener? = null
    private var selectedNode: PathNode? = null

    /**
     * This is taken from the folder being shown, not the highlighted entry, and is null when that
     * node is not a PathNode.
     */
    val file: File?
        get() {
            val node = this.node as? PathNode
            return node?.file
        }

    val fileName: String
        get() = nameView.text.toString()

    val node: TreeNode
        get() = fileList.parentNode

    /**
     * The start folder comes from the stored key and falls back to FileManager.storageRootPath.
     * The dialog cannot be dismissed by cancel, so it closes only through close().
     */
    constructor(context: AppContext) : super(context) {
        enableActionBar()

        fileList = FileList(this)

        fileList.onNodeClickListener = this

        setContent(fileList)

        nameView = fileList.findViewById(R.id.file_name) as EditText
        mode = OPEN_MODE
        preferences = PrefsStore(context, "application")

        setFile(File(preferences.getString("com.qamar.filemanager.key.current_file", FileManager.storageRootPath)))

        setCancelable(false)
        setMode(OPEN_MODE)
    }

    /**
     * The primary constructor runs first and opens the stored folder, and then the given file
     * replaces it.
     */
    constructor(context: AppContext, file: File) : this(context) {
        setFile(file)
    }

    @ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.terminal", "com.qamar.ide.java", "com.daltalin.ide.c"])
    @Action(title = R.string.action_home, icon = R.drawable.ic_action_home, showAsAction = Action.ShowAsAction.ALWAYS, order = 2)
    private fun Home() {
        fileList.openPath(AppContext.userHome)
    }

    @Action(icon = R.drawable.ic_action_new, title = R.string.action_new, id = R.id.action_new, showAsAction = Action.ShowAsAction.ALWAYS, order = 1)
    private fun New() {
        // The popup gathers this dialog's own @Action methods plus every menu contributor's, and
        // is anchored at the "new" action's view. NewFile and NewFolder declare R.id.action_new as
        // their parent, so they appear inside it.
        val menu = ActionMenu(context)

        MenuPopulator.populateMenu(context, this, menu)

        val contributors = context.getMenuContributors()
        for (fc in contributors) {
            MenuPopulator.populateMenu(context, fc, menu)
        }

        val popupMenu = PopupMenu(context, actionBar.getActionView(R.id.action_new))

        menu.populatePopupMenu(popupMenu, R.id.action_new)

        popupMenu.show()
    }

    @Action(title = R.string.action_new_file, order = 1, parent = R.id.action_new)
    private fun NewFile() {
        // Creation needs a PathNode to supply a path, so any other node only gets a toast. Because
        // this dialog is registered as the listener, the list refreshes through
        // onFileOperationFinished.
        val node = this.node as? PathNode
        if (node != null) {
            val dialog = NewFileDialog(context)
            dialog.setOnFileOperationFinishedListener(this)
            dialog.path = node.path
            dialog.open()
        } else {
            ThreadUtils.showToast(context, "Can't create a file here")
        }
    }

    @Action(title = R.string.action_new_folder, order = 2, parent = R.id.action_new)
    private fun NewFolder() {
        val node = this.node as? PathNode
        if (node != null) {
            val dialog = NewFileDialog(context)
            dialog.setOnFileOperationFinishedListener(this)
            dialog.path = node.path
            dialog.setMode(NewFileDialog.FOLDER_MODE)
            dialog.open()
        } else {
            ThreadUtils.showToast(context, "Can't create a folder here")
        }
    }

    @Action(title = R.string.action_storage, icon = R.drawable.ic_action_phone, showAsAction = Action.ShowAsAction.ALWAYS, order = 3)
    private fun Storage() {
        fileList.openPath(FileManager.storageRootPath)
    }

    override fun onFileOperationFinished() {
        fileList.refresh()
    }

    /**
     * Clicking an openable node enters it and clears any highlight. Clicking any other node moves
     * the single highlight to it. SELECT_MODE ignores these clicks because its result is the
     * folder being shown.
     */
    override fun onNodeClick(view: NodeView) {
        val node = view.node as PathNode

        if (node.isOpenable) {
            setNode(node)

            if (selectedNode != null) {
                fileList.clearSelection()
                selectedNode = null
            }
        } else {
            if (mode == SELECT_MODE) {
                return
            }

            if (selectedNode != null) {
                fileList.deselect(selectedNode!!)
            }
            selectedNode = node

            fileList.select(node)
        }
    }

    override fun onPositiveButtonClicked() {
        val node = this.node as? PathNode
        if (node != null) {
            // SELECT_MODE returns the folder being shown. SAVE_MODE creates a child with the typed
            // name in that folder, refuses a name already present, and returns the new node.
            if (mode == SELECT_MODE) {
                selectedNode = node
            } else if (mode == SAVE_MODE) {
                val name = nameView.text.toString()

                if (node.hasChild(name)) {
                    Toast.makeText(context, "Name already taken", Toast.LENGTH_LONG).show()
                    return
                }

                val newNode = node.addFile(name) ?: run {
                    ThreadUtils.showToast(context, "Can't create files here")
                    return
                }

                selectedNode = newNode as PathNode?
            }

            if (selectedNode != null) {
                if (mode == OPEN_MODE) {
                    val fm = context.getService(FileManager::class.java)
                    fm.openFile(selectedNode!!.file)

                    // OPEN_MODE opens the highlighted file and closes without asking any listener.
                    // It stores the folder's path only when that folder is a FileNode.
                    if (node is FileNode) {
                        preferences.putString("com.qamar.filemanager.key.current_file", node.path)
                        preferences.commit()
                    }

                    close()
                }

                // This throws when no listener was set. If the listener returns false, the dialog
                // stays open and the path is not stored.
                if (mode == SELECT_MODE || mode == SELECT_FILE_MODE || mode == SAVE_MODE) {
                    val listener = onFileSelectedListener ?: throw IllegalStateException("You have to set an OnFileSelectedListener.")

                    if (listener.onFileSelected(selectedNode!!.file)) {
                        preferences.putString("com.qamar.filemanager.key.current_file", node.path)
                        preferences.commit()

                        close()
                    }
                }
            }
        }
    }

    fun open(node: TreeNode) {
        setNode(node)
        open()
    }

    fun open(file: File) {
        open(FileNode(file))
    }

    /**
     * A null argument throws at file!!.
     */
    fun setFile(file: File?) {
        val node = FileNode(file!!)
        setNode(node)
    }

    /**
     * For example, "txt" fills the field with "*.txt" and selects "*", so typing replaces the
     * wildcard.
     */
    fun setFileExtension(ext: String) {
        setFileName("*.$ext")
    }

    /**
     * The selection runs up to the first dot, or covers the whole text when there is no dot;
     * "draft.md" selects "draft". Requesting focus lets the user type over it at once.
     */
    fun setFileName(name: String) {
        nameView.setText(name)

        val text = nameView.text
        var end = text.toString().indexOf('.')
        if (end == -1) {
            end = text.length
        }
        Selection.setSelection(text, 0, end)
        nameView.requestFocus()
    }

    /**
     * SAVE_MODE and SELECT_MODE set selectedNode to the current folder here, and
     * onPositiveButtonClicked sets it again when the button is pressed. Only SAVE_MODE shows the
     * name field and the keyboard.
     */
    fun setMode(mode: Int) {
        this.mode = mode

        if (mode == OPEN_MODE) {
            setTitle("Open...")
            setPositiveButtonText("Open")
        } else if (mode == SAVE_MODE) {
            setTitle("Save as...")
            selectedNode = node as? PathNode
            nameView.visibility = View.VISIBLE

            val window = alertDialog.window!!
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            setPositiveButtonText("Save")
        } else if (mode == SELECT_MODE) {
            setTitle("Select...")
            selectedNode = node as? PathNode
            setPositiveButtonText("Select")
        } else if (mode == SELECT_FILE_MODE) {
            setTitle("Select...")
            setPositiveButtonText("Select")
        }
    }

    fun setNode(node: TreeNode) {
        fileList.openNode(node)
    }

    fun setOnFileSelectedListener(listener: OnFileSelectedListener) {
        onFileSelectedListener = listener
    }

    /**
     * Wraps a lambda so that Kotlin callers can pass a plain function.
     */
    fun setOnFileSelectedListener(listener: (File) -> Boolean) {
        setOnFileSelectedListener(object : OnFileSelectedListener {
            override fun onFileSelected(f: File): Boolean = listener(f)
        })
    }

    companion object {
        private const val serialVersionUID = 0L
        val OPEN_MODE = 0
        val SAVE_MODE = 1
        val SELECT_MODE = 2
        val SELECT_FILE_MODE = 3
    }
}
