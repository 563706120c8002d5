/*
 * Edits one file's name and its read, write and execute flags, and applies the changes when Save
 * is pressed. setFile (or open(File)) must run before the positive button, because
 * onPositiveButtonClicked and save dereference the stored file with !!. onPositiveButtonClicked
 * asks for confirmation when a non-directory's extension changes. save then renames the file,
 * rewrites only the flags that differ from the file's current state, notifies the listener and
 * closes. The size field is filled by a SizeUpdater on its own thread.
 */
package com.daltalin.filemanager

import android.text.Selection
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.daltalin.app.core.AppContext
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.app.ui.Dialog
import com.qamar.editor.cpp.R
import java.io.File
import java.text.DateFormat
import java.util.Date
import unnamed.SizeUpdater

class EditFileDialog(context: AppContext) : Dialog(context) {
    private var file: File? = null
    private var listener: FileManager.OnFileOperationFinishedListener? = null
    private val nameView: EditText
    val sizeView: TextView
    private val lastModifiedView: TextView
    private val isExecutable: CheckBox
    private val isWritable: CheckBox
    private val isReadable: CheckBox

    init {
        setContent(R.layout.editfiledialog)
        setPositiveButtonText("Save")

        nameView = findViewById(R.id.file_name) as EditText
        sizeView = findViewById(R.id.file_size) as TextView
        lastModifiedView = findViewById(R.id.file_modification_time) as TextView
        isExecutable = findViewById(R.id.file_executable) as CheckBox
        isWritable = findViewById(R.id.file_writable) as CheckBox
        isReadable = findViewById(R.id.file_readable) as CheckBox
    }

    /**
     * The extension of the typed name is compared with the stored file's extension, and
     * directories skip the check. For example, renaming "a.txt" to "a.md" opens a
     * ConfirmationDialog, which calls save only if the user confirms.
     */
    override fun onPositiveButtonClicked() {
        val name = nameView.text.toString()

        val nextExt = FileManager.getFileExtension(name)
        val prevExt = FileManager.getFileExtension(file!!)

        if (file!!.isDirectory || nextExt == prevExt) {
            save()
        } else {
            val dialog = ConfirmationDialog(context)
            dialog.setMessage("Are you sure you want to change the file extension.\nThe file could become unusable if you change the file extension.")
            dialog.setOnConfirmedListener { save() }
            dialog.open()
        }
    }

    fun save() {
        val name = nameView.text.toString()
        var nextFile: File
        if (name.isEmpty()) {
            Toast.makeText(context, "Name can't be empty", Toast.LENGTH_LONG).show()
            return
        }

        // A rename happens only when the typed name differs exactly from the current name.
        // Otherwise nextFile is the same file and only the permissions are applied.
        if (name != file!!.name) {
            nextFile = File(file!!.parent, name)
            // exists() can be true when only the letter case differs, as with "Notes.txt" to
            // "notes.txt" on a file system that matches names without regard to case. The check
            // below tells that case apart from a real clash.
            if (nextFile.exists()) {
                var taken = true
                var count = 0

                // Only the letter case changes: the name is free if this file is the only match
                if (file!!.name.equals(name, ignoreCase = true)) {
                    val dir = file!!.parentFile

                    for (f in dir!!.listFiles()) {
                        if (file!!.name.equals(f.name, ignoreCase = true))
                            count++
                    }

                    // A count of 1 means the only case-insensitive match is this file itself, so
                    // the rename is a pure case change. A count of 2 or more means another entry
                    // already holds the name.
                    if (count == 1) {
                        taken = false
                    }
                }

                if (taken) {
                    Toast.makeText(context, "Name already taken", Toast.LENGTH_LONG).show()
                    return
                }
            }
            // On failure the method returns before the permissions, the listener or close, so the
            // dialog stays open.
            if (!file!!.renameTo(nextFile)) {
                Toast.makeText(context, "Error couldn't rename", Toast.LENGTH_LONG).show()
                return
            }
        } else {
            nextFile = file!!
        }

        // Each flag is true only when the checkbox disagrees with the renamed file, so unchanged
        // permissions are not rewritten. The false argument below applies the change to everyone,
        // not only the owner.
        val executable = isExecutable.isChecked != nextFile.canExecute()
        val writable = isWritable.isChecked != nextFile.canWrite()
        val readable = isReadable.isChecked != nextFile.canRead()

        // A failed permission change only shows a toast; the remaining steps still run, and the
        // dialog still notifies the listener and closes.
        if (executable && !nextFile.setExecutable(isExecutable.isChecked, false))
            Toast.makeText(context, "Couldn't set execute permission", Toast.LENGTH_LONG).show()
        if (writable && !nextFile.setWritable(isWritable.isChecked, false))
            Toast.makeText(context, "Couldn't set write permission", Toast.LENGTH_LONG).show()
        if (readable && !nextFile.setReadable(isReadable.isChecked, false))
            Toast.makeText(context, "Couldn't set read permission", Toast.LENGTH_LONG).show()

        if (listener != null) {
            listener!!.onFileOperationFinished()
        }

        close()
    }

    fun open(file: File) {
        setFile(file)
        open()
    }

    /**
     * The soft input mode is set before super.open() so the keyboard is shown for the name field
     * when the dialog appears.
     */
    override fun open() {
        val dialog = this.alertDialog

        val window = dialog.window!!
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        super.open()
    }

    fun setFile(file: File) {
        this.file = file

        setTitle(file.name)
        nameView.setText(file.name)

        val format = DateFormat.getDateTimeInstance()
        val date = format.format(Date(file.lastModified()))
        lastModifiedView.text = date

        // The size is computed on a separate thread, because a directory size may take long.
        // SizeUpdater fills sizeView, which is why sizeView is public.
        Thread(SizeUpdater(this, file)).start()

        var selectionEnd: Int

        // Only the part before the first dot is selected, so typing replaces the base name.
        // "report.tar.gz" selects "report", and ".bashrc" gives an empty selection at 0.
        if (!file.isDirectory) {
            selectionEnd = file.name.indexOf('.')
            if (selectionEnd == -1) {
                // No file extension, select the entire name
                selectionEnd = file.name.length
            }
        } else {
            // Directories don't have extensions, select everything
            selectionEnd = file.name.length
        }
        Selection.setSelection(nameView.text, 0, selectionEnd)

        // These initial states are what save compares the checkboxes against.
        isExecutable.isChecked = file.canExecute()
        isWritable.isChecked = file.canWrite()
        isReadable.isChecked = file.canRead()
    }

    fun setOnFileOperationFinishedListener(listener: FileManager.OnFileOperationFinishedListener) {
        this.listener = listener
    }

    companion object {
        private const val serialVersionUID = 0L
    }
}
