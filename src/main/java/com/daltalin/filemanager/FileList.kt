/*
 * Shows the file tree as a NodeList, keeps one observer on the current folder on disk, and offers
 * an SD card shortcut. openNode opens a node and replaces the previous observer. For a FileNode,
 * it either stores the node's path and watches it, or, when the folder is unreadable, asks for
 * storage permission and retries. At construction the list registers with FileManager, so storage
 * changes show or hide the SD card action. updateSelectionsView summarizes the selection as counts
 * of files and folders.
 */
package com.daltalin.filemanager

import android.view.View
import com.daltalin.app.ui.Dialog
import com.daltalin.app.ui.Window
import com.daltalin.tree.NodeList
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import java.io.File
import unnamed.FileNodeFilter
import unnamed.FileNodeAdapter
import unnamed.FileReader
import unnamed.MenuPopulator
import unnamed.PrefsStore
import unnamed.ThreadUtils
import unnamed.TreeNode

class FileList : NodeList,
        FileManager.OnStorageChangeListener {

    constructor(window: Window) : super(window)

    constructor(dialog: Dialog) : super(dialog)

    /**
     * This uses the same "application" store and current_file key as FileDialog, so every folder
     * opened here becomes that dialog's next start folder.
     */
    private val preferences = PrefsStore(appContext, "application")
    private var observer: FileNodeObserver? = null

    init {
        setAdapter(FileNodeAdapter(this))
        setFilter(FileNodeFilter())
        actionBar.addAction(MenuPopulator.findActionById(appContext, this, R.id.action_sd_card))

        // The SD card action starts hidden when no card is present, and onStorageChanged updates
        // it later.
        if (FileReader.getSdCard() == null) {
            actionBar.menu.hideAndDisableById(R.id.action_sd_card)
        }

        appContext.getService(FileManager::class.java).addStorageListener(this)
    }

    override val selectedNodes: Collection<PathNode>
        get() {
            val nodes = super.selectedNodes
            // The list is presized from the source collection. Every selected node is cast to
            // PathNode, so a node of any other kind throws here.
            val list = ArrayList<PathNode>(nodes.size)
            for (node in nodes) {
                list.add(node as PathNode)
            }
            return list
        }

    @Action(title = R.string.action_sd_card, icon = R.drawable.ic_action_sd_card, order = 3, id = R.id.action_sd_card)
    private fun SdCard() {
        // The card can be removed after the action was shown. In that case the action hides itself
        // on click.
        val node = FileReader.getSdCard()
        if (node != null) {
            openNode(node)
        } else {
            ThreadUtils.showToast(appContext, "Sd card removed")
            actionBar.hideAction(R.id.action_sd_card)
        }
    }

    fun openPath(path: String) {
        openNode(PathNode.fromPath(path))
    }

    override fun openNode(node: TreeNode) {
        super.openNode(node)

        // Only one observer lives at a time. Stopping the old one first keeps events from a folder
        // no longer shown from triggering a refresh.
        if (observer != null) {
            observer!!.stopWatching()
            observer = null
        }

        if (node is FileNode) {
            if (!node.isReadable) {
                // If permission is granted (result code 0), openNode runs again on the same node.
                // If permission is already held but the folder is still unreadable, only a toast
                // is shown, and no observer is started.
                if (!appContext.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    appContext.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE") { resultCode ->
                        if (resultCode == 0) {
                            openNode(node)
                        } else {
                            ThreadUtils.showToast(appContext, "You can't access your files without granting this app the permission to access files")
                        }
                    }
                } else {
                    ThreadUtils.showToast(appContext, "Not readable")
                }
            } else {
                preferences.putString("com.qamar.filemanager.key.current_file", node.path)
                preferences.commit()

                observer = FileNodeObserver(node)
                observer!!.startWatching()
            }
        } else {
            // Watch the nearest enclosing directory on disk
            var n = node.getParent()
            while (n != null && n !is FileNode) {
                n = n.getParent()
            }
            if (n is FileNode) {
                observer = FileNodeObserver(n)
                observer!!.startWatching()
            }
        }
    }

    /**
     * Builds " 2 files, 1 folder," for 2 files and 1 folder. The first and last characters are
     * then removed, giving "2 files, 1 folder selected". The outer check guarantees at least one
     * count is non-zero, so both deletions have text to act on.
     */
    override fun updateSelectionsView() {
        if (selectedNodes.size > 0) {
            selectionsView.visibility = View.VISIBLE

            val builder = StringBuilder()
            var fileCount = 0
            var folderCount = 0

            // Each access to selectedNodes builds a new cast list, so the list is built once per
            // access in this method.
            for (node in selectedNodes) {
                if (node.isDirectory) {
                    folderCount++
                } else {
                    fileCount++
                }
            }

            if (fileCount > 0) {
                if (fileCount == 1) {
                    builder.append(" 1 file,")
                } else {
                    builder.append(" $fileCount files,")
                }
            }

            if (folderCount > 0) {
                if (folderCount == 1) {
                    builder.append(" 1 folder,")
                } else {
                    builder.append(" $folderCount folders,")
                }
            }

            builder.deleteCharAt(0)
            builder.deleteCharAt(builder.length - 1)

            builder.append(" selected")

            selectionsView.text = builder
        } else {
            selectionsView.visibility = View.GONE
        }
    }

    override fun onStorageChanged() {
        if (FileReader.getSdCard() == null) {
            actionBar.hideAction(R.id.action_sd_card)
        } else {
            actionBar.showAction(R.id.action_sd_card)
        }
    }

    /**
     * Every event refreshes the whole list, whichever file changed.
     */
    private inner class FileNodeObserver(node: FileNode) : FileObserver(node.file) {
        override fun onCreated(file: File) {
            refresh()
        }

        override fun onDeleted(file: File) {
            refresh()
        }

        override fun onModified(file: File) {
            refresh()
        }

        override fun onMovedFrom(file: File) {
            refresh()
        }

        override fun onMovedTo(file: File) {
            refresh()
        }

        override fun onAttributesChanged(file: File) {
            refresh()
        }
    }
}
