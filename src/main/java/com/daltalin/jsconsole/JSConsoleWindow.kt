/*
 * A bottom-slot window that stacks a JavaScript shell above a log of console messages, each taking
 * half the height. It binds to one browser: at init it takes the first open BrowserWindow, or else
 * the browser of a MarkupEditorWindow. It rebinds whenever such a window becomes visible. Console
 * messages from the bound browser go to the log view. The shell evaluates scripts in the bound
 * browser's view, or in a private blank view when no browser view is available.
 */
package com.daltalin.jsconsole

import android.graphics.Color
import android.view.View
import android.webkit.ConsoleMessage
import android.widget.LinearLayout
import com.daltalin.app.ui.Window
import com.daltalin.app.ui.WindowManager
import com.daltalin.app.ui.WindowSlot
import com.daltalin.browser.BrowserView
import com.daltalin.browser.BrowserWindow
import com.daltalin.editor.markup.MarkupEditorWindow
import com.daltalin.ui.Action

import unnamed.DensityUtils
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.ThreadUtils

public class JSConsoleWindow : Window(), BrowserView.OnConsoleMessageListener, WindowManager.OnWindowVisibleListener {

    companion object {
        const val serialVersionUID: Long = 2L
    }

    @Transient
    private lateinit var defaultBrowserView: BrowserView
    @Transient
    private lateinit var logView: JSLogView
    @Transient
    private lateinit var shellView: JSShellView
    public var browser: BrowserWindow? = null
    public var lastCleared: Long = 0

    override fun getPreferredSlot(): WindowManager.SlotId = WindowManager.SlotId.SLOT_BOTTOM

    override fun init() {
        super.init()
        // The fallback view loads a blank page so the shell has a page to run scripts in when no
        // browser is bound.
        defaultBrowserView = BrowserView(context)
        defaultBrowserView.loadUrl("about:blank")
        setTitle("Console")
        val layout = LinearLayout(context)
        layout.setOrientation(LinearLayout.VERTICAL)
        shellView = JSShellView(this)
        // A height of 0 with weight 0.5 splits the space equally with the log view. The separator
        // between them is 1dp tall.
        layout.addView(shellView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f))
        val sep = View(context)
        sep.setBackgroundColor(Color.GRAY)
        layout.addView(sep, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 1).toInt())
        logView = JSLogView(this)
        layout.addView(logView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f))
        setContent(layout)
        windowManager.addVisibleListener(this)
        val openWindows: Iterable<Window> = windowManager.currentWindows
        // Takes the first BrowserWindow in the order currentWindows yields.
        browser = openWindows.find({ it is BrowserWindow }) as BrowserWindow?
        if (browser == null) {
            var mdEditor: MarkupEditorWindow? =
                    openWindows.find({ it is MarkupEditorWindow }) as MarkupEditorWindow?
            browser = mdEditor?.browser
        }
        if (browser != null) {
            browser!!.addOnConsoleMessageListener(this)
        }
    }

    public override fun onConsoleMessage(consoleMessage: ConsoleMessage, time: Long): Boolean {
        return logView.onConsoleMessage(consoleMessage, time)
    }

    public override fun onWindowVisible(window: Window, slot: WindowSlot) {
        // Only browser and markup editor windows can rebind the console.
        if (window !is BrowserWindow && window !is MarkupEditorWindow) {
            return
        }
        val browser: BrowserWindow = if (window is BrowserWindow) {
            window
        } else {
            (window as MarkupEditorWindow).browser ?: return
        }
        // The old browser is unregistered before the new one is registered, so messages come from
        // one browser only. Showing the same browser again re-registers it and clears the log.
        if (this.browser != null) {
            this.browser!!.removeOnConsoleMessageListener(this)
        }
        logView.clear()
        browser.addOnConsoleMessageListener(this)
        this.browser = browser
    }

    @Action(icon = 2131230898, title = 2131820598)
    private fun clear() {
        shellView.clear()
        logView.clear()
        // Records the time of the clear through ThreadUtils.currentTime.
        lastCleared = ThreadUtils.currentTime()
    }

    /**
     * Falls back to the blank view when no browser is bound or the bound browser has no view.
     */
    public fun getBrowserView(): BrowserView {
        if (browser != null) {
            val browserView = browser!!.browserView
            if (browserView != null) {
                return browserView
            }
        }
        return defaultBrowserView
    }

    /**
     * The text size preference ranges from 10 to 30 with a default of 15. The same size is applied
     * to both views.
     */
    @PreferenceOption(path = "Console", defaultInteger = 15)
    @PossibleIntegers(possibleIntegers = [10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30])
    public fun setTextSize(size: Int) {
        logView.setTextSize(size.toFloat())
        shellView.setTextSize(size.toFloat())
    }

}
