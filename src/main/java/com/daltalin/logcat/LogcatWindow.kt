/*
 * init() builds a tag field above a list, then start() runs logcat and streams its output into
 * that list. Confirming a tag restarts logcat with -s, and onClose() ends the process. Each start
 * replaces the previous process. A reader thread posts each line to the UI thread, where it is
 * dropped unless its process is still the current one.
 */
package com.daltalin.logcat

import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.daltalin.app.ui.Window
import java.io.IOException
import unnamed.LogcatTagClickListener
import unnamed.ThreadUtils

/**
 * Shows the device log as `logcat` prints it, newest line last. The field above filters by a tag
 * (logcat's -s); a long press on a line offers that line's tag for the field.
 */
class LogcatWindow : Window() {

    /** The tag of the line pressed last. */
    var tag: String = ""

    /**
     * Transient, since neither a running Process nor a view adapter can be serialized with the
     * window.
     */
    @Transient private var process: Process? = null
    @Transient private lateinit var lines: ArrayAdapter<String>

    override fun init() {
        title = "Logcat"
        val filter = EditText(context).apply {
            hint = "Tag"
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { view, _, _ ->
                start(view.text.toString().trim())
                true
            }
        }
        lines = ArrayAdapter(context, android.R.layout.simple_list_item_1)
        val list = ListView(context).apply {
            adapter = lines
            // Always-scroll keeps the newest line in view as lines arrive.
            transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
            setOnItemLongClickListener { _, _, position, _ ->
                // A brief line reads "D/Tag( pid): message".
                tag = lines.getItem(position)!!.substringAfter('/').substringBefore('(').trim()
                showBottom(Button(context).apply {
                    text = "Filter by $tag"
                    setOnClickListener(LogcatTagClickListener(this@LogcatWindow, filter))
                })
                true
            }
        }
        content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(filter)
            addView(list)
        }
        start("")
    }

    private fun start(filterTag: String) {
        // The old process is ended before the list is cleared, so its reader stops, and the
        // identity check below drops any of its lines still queued.
        process?.destroy()
        lines.clear()
        val command = if (filterTag.isEmpty()) arrayOf("logcat", "-v", "brief")
            else arrayOf("logcat", "-v", "brief", "-s", filterTag)
        // If exec fails, the error is shown as a list line instead.
        val started = try {
            Runtime.getRuntime().exec(command)
        } catch (e: IOException) {
            lines.add("Can't run logcat: ${e.message}")
            return
        }
        process = started
        // Reading blocks, so it runs off the UI thread. forEachLine returns once the stream
        // closes, for example after destroy().
        ThreadUtils.runOnNewThread {
            started.inputStream.bufferedReader().forEachLine { line ->
                ThreadUtils.runOnUiThread { if (process === started) lines.add(line) }
            }
        }
    }

    override fun onClose() {
        process?.destroy()
        // Clearing the field makes the identity check in start() reject lines that arrive after
        // closing.
        process = null
    }
}
