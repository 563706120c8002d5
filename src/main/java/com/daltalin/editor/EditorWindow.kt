/*
 * Hosts an EditorView for one uri and keeps unsaved text in a backup file under the app root, so
 * edits survive serialization and closing. init builds the view, attaches this window as its text
 * and key listener, and then takes one of two paths. If the window was restored while modified, it
 * reuses the backup text and the serialized undo manager. Otherwise it loads the uri, records that
 * text as the saved baseline, and offers to restore any backup that differs. Toolbar actions and
 * key shortcuts drive undo, redo, save, cursor moves and the find and jump bars. onSerialize
 * stores the cursor position and the backup, and the uri is rebuilt from its stored string.
 */
package com.daltalin.editor

import android.net.Uri
import android.text.Editable
import android.text.Layout
import android.text.Selection
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.app.ui.Window
import com.daltalin.app.util.Savable
import com.daltalin.settings.OnSettingsAppliedListener
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R

import java.io.File

import unnamed.TextChecker
import unnamed.UriAccess
import unnamed.LicenseMenuProvider
import unnamed.ApplySettingsAction
import unnamed.PossibleIntegers
import unnamed.ThreadUtils
import unnamed.VisibleAction
import unnamed.PreferenceOption

/**
 * Fields marked transient are rebuilt in init. The undo manager, uri string, cursor position,
 * restorable flag, modified flag and timestamps are kept across serialization.
 */
open class EditorWindow(uri: Uri) : com.daltalin.app.ui.Window(), EditorView.OnTextChangedListener, EditorView.OnTextAddedListener, EditorView.OnTextRemovedListener, View.OnKeyListener, OnSettingsAppliedListener, com.daltalin.app.util.Savable {
    companion object {
        private const val serialVersionUID = 8L
    }

    @Transient
    lateinit var editorView: EditorView
        private set
    /**
     * Setting this also rewrites the title, prefixing an asterisk while modified, for example
     * "*notes.txt".
     */
    var isModified = false
        internal set(isModified)
        {
            field = isModified
            title = if(isModified) "*${getDisplayName()}" else getDisplayName()
        }
    @Transient
    private lateinit var textChecker: TextChecker
    @Transient
    private var jumpBar: JumpBar? = null
    @Transient
    private var findBar: FindBar? = null
    var lastModifiedTime: Long = 0
        private set
    var lastSavedTime: Long = 0
        private set
    @Transient
    private var findAndReplaceBar: FindAndReplaceBar? = null
    /**
     * Not transient, so undo history survives serialization. init either adopts the view's manager
     * or hands this one back to the view.
     */
    private lateinit var undoManager: UndoManager
    /**
     * The Uri itself is not kept, so its string form is stored here and reparsed by getCachedUri.
     */
    private val backupUri = uri.toString()
    @Transient
    private var cachedUri: Uri? = uri
    /**
     * -1 means no stored position. onSerialize sets it and init applies it once the view exists.
     */
    private var backupCursorPos = -1
    private var isRestorable = true
    /** From init until the window is closed; the text checker runs while it is set. */
    @Transient
    var isOpen = false
        private set

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.undo,
            icon = R.drawable.ic_undo_black_24dp,
            group = -2,
            order = 1
    )
    private fun Undo()
    {
        editorView.undo()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.redo,
            icon = R.drawable.ic_redo_black_24dp,
            group = -2,
            order = 2
    )
    private fun Redo()
    {
        editorView.redo()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.save,
            icon = R.drawable.ic_save_black_24dp,
            order = 3
    )
    private fun Save()
    {
        save()
        // After a save attempt the license menu is refreshed, whether or not the save succeeded.
        context.getService(LicenseMenuProvider::class.java).refresh()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.tab,
            icon = R.drawable.ic_arrow_right_tab_black_24dp,
            group = -2,
            order = 3
    )
    private fun Tab()
    {
        editorView.insertText("\t")
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.upArrow,
            icon = R.drawable.ic_arrow_upward_black_24dp,
            group = -2,
            order = 4
    )
    private fun ArrowUp()
    {
        // A selection start of -1 means the text has no selection, so the cursor is placed at 0 to
        // give Selection a starting point to move from.
        if(getCursor() == -1) setCursor(0)
        moveCursorUp()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.downArrow,
            icon = R.drawable.ic_arrow_downward_black_24dp,
            group = -2,
            order = 5
    )
    private fun ArrowDown()
    {
        if(getCursor() == -1) setCursor(0)
        moveCursorDown()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.leftArrow,
            icon = R.drawable.ic_arrow_back_black_24dp,
            group = -2,
            order = 6
    )
    private fun ArrowLeft()
    {
        if(getCursor() == -1) setCursor(0)
        moveCursorLeft()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.ALWAYS,
            title = R.string.rightArrow,
            icon = R.drawable.ic_arrow_forward_black_24dp,
            group = -2,
            order = 7
    )
    private fun ArrowRight()
    {
        if(getCursor() == -1) setCursor(0)
        moveCursorRight()
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.NEVER,
            shortcut = 'f',
            title = R.string.find
    )
    private fun Find()
    {
        // The bar is created on first use and reused afterwards. Being transient, it is created
        // again after deserialization.
        if(findBar == null) findBar = FindBar(context, this)
        showBottom(findBar!!)
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.NEVER,
            title = R.string.findAndReplace
    )
    private fun FindAndReplace()
    {
        if(findAndReplaceBar == null)
            findAndReplaceBar = FindAndReplaceBar(context, this)
        showBottom(findAndReplaceBar!!)
    }

    @Action
        (
            showAsAction = Action.ShowAsAction.NEVER,
            title = R.string.jumpTo
    )
    private fun JumpTo()
    {
        if(jumpBar == null)
            jumpBar = JumpBar(context, this)
        showBottom(jumpBar!!)
    }

    @PreferenceOption
        (
            defaultBoolean = true,
            path = "Editor",
            pos = 2
    )
    public fun EnableHighlighting(enabled: Boolean)
    {
        if(enabled) editorView.enableHighlighting()
        else editorView.disableHighlighting()
    }

    @PossibleIntegers
        (
            possibleIntegers = [10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
            28, 29, 30, 31, 32, 33, 34, 35]
    )
    @PreferenceOption
        (
            defaultInteger = 16,
            path = "Editor",
            pos = 1
    )
    /**
     * The preference offers sizes 10 to 35 and defaults to 16.
     */
    public fun setTextSize(size: Int)
    {
        editorView.setTextSize(size)
    }

    override fun init()
    {
        // Marked open before anything else, so the text checker is active for the setup below.
        isOpen = true

        @Suppress("LeakingThis")
        setShowTabs(true)

        @Suppress("LeakingThis")
        icon = R.drawable.ic_edit_black_24dp

        editorView = EditorView(context)
        editorView.addOnTextChangedListener(this as EditorView.OnTextChangedListener)
        editorView.addOnTextAddedListener(this as EditorView.OnTextAddedListener)
        editorView.addOnTextRemovedListener(this as EditorView.OnTextRemovedListener)
        editorView.addOnKeyListener(this as View.OnKeyListener)

        // The hook is empty here. It runs after the listeners are attached and before the view
        // becomes the window content.
        initSyntaxHighlighting()

        content = editorView

        textChecker = TextChecker(this)

        val backupText = readBackup()
        // The backup replaces the file contents only when this window was restored and was
        // modified at serialization. The serialized undo manager then matches that text and is
        // reattached.
        if(isRestored() && isModified && backupText != null)
        {
            if(isModified)
            {
                title = "*${getDisplayName()}"
                editorView.setUri(uri)
                editorView.setText(backupText)

                textChecker.reset()
                editorView.setUndoManager(undoManager)
            }
        }
        else
        {
            title = getDisplayName()
            // The fresh load becomes the saved baseline the checker compares edits against.
            editorView.load(uri)

            val text = this.text.toString()
            textChecker.setSavedText(text)

            // A new history is taken from the view when none was deserialized, or when a backup
            // differs from the loaded text. In the second case the old history describes different
            // text.
            if(!::undoManager.isInitialized || (backupText != null && backupText != text))
                undoManager = editorView.undoManager
            else editorView.setUndoManager(undoManager)

            // Asking happens only on a non-restored open, for example a fresh open that finds a
            // leftover backup.
            if(backupText != null && backupText != text && !isRestored())
                askUserToRestore(backupText)
        }

        // Run on the UI thread and bounded by the text length. With a stored position of 120 and a
        // file now 80 characters long, the cursor is left alone.
        ThreadUtils.runOnUiThread {
            if(backupCursorPos != -1 && backupCursorPos <= text.length)
                setCursor(backupCursorPos)
        }
    }

    /**
     * Confirming swaps in the backup and runs the checker against the saved baseline. Declining
     * deletes the backup, so it is not offered again.
     */
    fun askUserToRestore(backupText: String)
    {
        val dialog = ConfirmationDialog(context)
        dialog.setMessage("You had previous unsaved text.\nDo you want to restore it.")
        dialog.setOnConfirmedListener {
            editorView.setUri(uri)
            editorView.setText(backupText)

            textChecker.reset()
            textChecker.check()
        }
        dialog.onNegativeButtonClickListener = {
            dialog.close()
            deleteBackup()
        }
        dialog.open()
    }

    override fun onVisible()
    {
        // Posted to the view's queue, so it runs after work the view already has pending.
        editorView.post(VisibleAction(this))
    }

    fun getColor(color: Int): Int
    {
        return ThreadUtils.getColor(context, color)
    }

    open fun initSyntaxHighlighting()
    {}

    fun getDisplayName(): String
    {
        return UriAccess.getDisplayName(context, uri)
    }

    // The uri is transient, so after deserialization it is rebuilt from the stored string
    fun getCachedUri(): Uri?
    {
        // Parsed lazily, once per instance, from the stored string.
        if(cachedUri == null) cachedUri = Uri.parse(backupUri)
        return cachedUri
    }

    override fun isRestorable(): Boolean
    {
        // Both this window's flag and UriAccess must allow restoring.
        return isRestorable && UriAccess.isRestorable(uri, context)
    }

    override fun setRestorable(restorable: Boolean)
    {
        this.isRestorable = restorable
    }

    override fun isSaved(): Boolean
    {
        return !isModified
    }

    override fun close()
    {
        // An unmodified window drops its backup and closes at once. A modified one asks first, and
        // on "Yes" writes the text as a backup before closing, so it can be offered on the next
        // open.
        if(!isModified)
        {
            deleteBackup()
            super.close()
            return
        }

        val dialog = ConfirmationDialog(context)
        dialog.setMessage("You have not saved your changes.\nAre you sure you want to exit.")
        dialog.setPositiveButtonText("Yes")
        dialog.setNegativeButtonText("No")
        dialog.setOnConfirmedListener { writeBackup(text); super.close() }
        dialog.open()
    }

    fun deleteBackup()
    {
        // Uses the same path as readBackup and writeBackup.
        File(AppContext.rootDir, "var/editor/${uri.toString().replace('/', '@')}").delete()
    }

    fun insert(pos: Int, text: CharSequence)
    {
        // Issues one insert call per character, at pos, pos+1 and so on, so the characters keep
        // their order.
        for(i in 0 until text.length)
            this.text.insert(pos + i, text[i].toString())
    }

    fun insert(text: CharSequence)
    {
        insert(getCursor(), text)
    }

    fun moveCursorUp()
    {
        Selection.moveUp(text, layout)
    }

    fun moveCursorDown()
    {
        Selection.moveDown(text, layout)
    }

    fun moveCursorLeft()
    {
        Selection.moveLeft(text, layout)
    }

    fun moveCursorRight()
    {
        Selection.moveRight(text, layout)
    }

    fun setCursor(position: Int)
    {
        // Collapses any selection to a single cursor at position.
        Selection.setSelection(text, position)
    }

    fun setText(text: String)
    {
        editorView.setText(text)
    }

    fun getCursor(): Int
    {
        return Selection.getSelectionStart(text)
    }

    val layout: Layout
        get() = editorView.layout!!

    val text: Editable
        get() = editorView.text

    val uri: Uri
        get() = getCachedUri()!!

    val lineNumbers: LineNumbers
        get() = editorView.lineNumbers

    val symbolView: SymbolView
        get() = lineNumbers.symbolView

    val file: File?
        get() = if(uri.scheme == "file") File(uri.path!!) else null

    // Unsaved text is kept under var/editor, in a file named after the uri
    fun readBackup(): String?
    {
        val file = File(AppContext.rootDir, "var/editor/${uri.toString().replace('/', '@')}")
        return if(!file.exists()) null
        else
        {
            val text = file.readText()
            // An empty backup file is treated the same as no backup.
            if(text.isEmpty()) null else text
        }
    }

    fun writeBackup(text: CharSequence)
    {
        // Empty text writes nothing, matching readBackup's treatment of an empty file as absent.
        if(text.isEmpty()) return

        val file = File(AppContext.rootDir, "var/editor/${uri.toString().replace('/', '@')}")
        // Parent directories are created only when the backup file does not exist yet.
        if(!file.exists()) file.parentFile.mkdirs()
        file.writeText(text.toString())
    }

    fun save()
    {
        // An unmodified window returns without touching the file or showing a toast.
        if(isSaved()) return

        if(editorView.save())
        {
            deleteBackup()
            title = getDisplayName()
            if(isModified) ThreadUtils.showToast(context, "Saved")
            else ThreadUtils.showToast(context, "Resaved")
            // Resets the baseline to what was just written, so later edits are compared against
            // the saved file.
            textChecker.setSavedText(editorView.text.toString())

            isModified = false
        }
        else
        {
            val file = file
            // Only an existing File that reports it cannot be written gets the specific message. A
            // null file or a writable one gets the generic one.
            if(file?.canWrite() == false) Toast.makeText(context, "File not writable", Toast.LENGTH_LONG).show()
            else Toast.makeText(context, "Couldn't save file successfully", Toast.LENGTH_LONG).show()
        }
    }

    override fun onTextChanged(text: Editable)
    {
        // Stamped on every change before the checker runs.
        lastModifiedTime = System.currentTimeMillis()
        textChecker.check()
    }

    override fun onTextAdded(text: Editable, position: Int, addedText: Spanned)
    {}

    override fun onTextRemoved(text: Editable, position: Int, removedText: Spanned)
    {}

    open override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean
    {
        // Only key-down events are handled. Returning false lets the view process everything else.
        // Tab inserts at the cursor, Ctrl+S saves, Ctrl+Z undoes, and Ctrl+Shift+Z redoes.
        if(event.action != KeyEvent.ACTION_DOWN) return false

        if(keyCode == KeyEvent.KEYCODE_TAB) insert("\t")
        else if(event.isCtrlPressed && keyCode == KeyEvent.KEYCODE_S) save()
        else if(event.isCtrlPressed && keyCode == KeyEvent.KEYCODE_Z && !event.isShiftPressed) editorView.undo()
        else if(event.isCtrlPressed && keyCode == KeyEvent.KEYCODE_Z && event.isShiftPressed) editorView.redo()
        else return false
        // Returning true consumes the key, so the view does not handle it as well.
        return true
    }

    override fun onDeserialize()
    {
        // The icon is set again after deserialization, as init does.
        @Suppress("LeakingThis")
        icon = R.drawable.ic_edit_black_24dp
    }

    override fun onSerialize()
    {
        // Stores the start of the last visible line rather than the cursor, and init later places
        // the cursor there.
        backupCursorPos = editorView.lastVisibleLineStart
        // The backup is written on every serialization. Closing an unmodified window deletes it
        // again.
        writeBackup(text)
    }

    override fun onSettingsApplied()
    {
        // Posted, so settings are applied after the view's pending work.
        editorView.post(ApplySettingsAction(this))
    }

    override fun onClose()
    {
        // Cleared before the view closes, which ends text checking for this window.
        isOpen = false
        editorView.close()
    }
}
