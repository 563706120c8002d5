/*
 * Keeps the editor's modified flag matching whether its text differs from a baseline, which reset
 * loads from editor.uri and setSavedText replaces. check starts the worker thread, or interrupts
 * it if running; the worker loops while the editor is open, compares a UI-thread snapshot with the
 * baseline, flips the flag on the UI thread only when it disagrees, then calls ThreadUtils.park.
 */
package unnamed

import android.net.Uri

import com.daltalin.app.core.AppContext
import com.daltalin.editor.EditorWindow

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class TextChecker(private val editor: EditorWindow) : Runnable {
    private var loadedText: String? = null
    
    private var editorText: String? = null
    
    private val context: AppContext = editor.context
    
    private var worker: Thread = Thread(this)
    
    fun reset() {
        val uri: Uri = editor.uri
        val outputStream = ByteArrayOutputStream()
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver
                    .openInputStream(uri)
            FileReader.copyStream(inputStream!!, outputStream)
        } catch (exc: IOException) {
            exc.printStackTrace()
        } finally {
            try {
                if (inputStream != null) {
                    inputStream!!.close()
                }
            } catch (_ex: java.lang.Exception) {
            }
        }
        // Decodes with the platform default charset; after a failed read the baseline holds only
        // the bytes copied before the failure.
        loadedText = outputStream.toString()
    }
    
    override fun run(){
        while (editor.isOpen){
            try {
                // Blocking until the UI thread has read the text gives the comparison a snapshot
                // taken between edits.
                ThreadUtils.runOnUiThreadBlocking {
                    editorText = editor.text.toString()
                }
                val modified = loadedText != editorText
                if (!modified && editor.isModified) {
                    runOnUiThread {
                        editor.isModified = false
                    }
                } else if (modified && !editor.isModified) {
                    runOnUiThread {
                        editor.isModified = true
                    }
                }

                // An interrupt from check skips straight to a fresh check.
                if (Thread.interrupted()) continue

                ThreadUtils.park(this)
            } catch (_ex: InterruptedException) {
            } catch (exc: java.lang.Exception) {
                exc.printStackTrace()
            }
        }
    }
    
    fun check() {
        // A Thread starts only once, so a terminated worker is replaced by a new one; a live one
        // is interrupted to recheck.
        when (worker.getState()) {
            Thread.State.NEW -> {
                worker.start()
                return
            }
            Thread.State.TERMINATED -> {
                worker = Thread(this)
                worker.start()
                return
            }
            else -> {}
        }
        worker.interrupt()
    }
    
    fun setSavedText(originalText: String) {
        loadedText = originalText
    }
}
