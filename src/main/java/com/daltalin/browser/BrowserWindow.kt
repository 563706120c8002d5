/*
 * Hosts a web page in an app window and ties it to an optional editor window that holds the page's
 * source. Every BrowserView callback (title, loading, loaded, URL override, popup, console) comes
 * back to this window, which then updates the menu, the progress bar and the remembered url. While
 * the editor has unsaved changes, navigation is refused and reload renders the editor's text
 * instead of fetching the page again. Serializing saves the WebView state into a bundle, which
 * init restores. Console messages fan out to registered listeners.
 */
package com.daltalin.browser

import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import com.daltalin.app.ui.Window
import com.daltalin.app.util.Savable
import com.daltalin.browser.BrowserView.OnConsoleMessageListener
import com.daltalin.browser.BrowserView.OnCreateWindowListener
import com.daltalin.browser.BrowserView.OnPageLoadedListener
import com.daltalin.browser.BrowserView.OnPageLoadingListener
import com.daltalin.browser.BrowserView.OnShouldOverrideUrlLoadingListener
import com.daltalin.browser.BrowserView.OnTitleReceivedListener
import com.daltalin.editor.EditorWindow
import com.daltalin.editor.markup.MarkupEditorWindow
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import java.io.File
import java.io.IOException
import kotlin.jvm.Transient
import unnamed.ActionTarget
import unnamed.EditorRegistry
import unnamed.FileReader
import unnamed.UriAccess
import unnamed.ThreadUtils.showToast

open class BrowserWindow : Window(),
        OnTitleReceivedListener,
        OnPageLoadingListener,
        OnPageLoadedListener,
        OnShouldOverrideUrlLoadingListener,
        OnCreateWindowListener,
        OnConsoleMessageListener, Savable {

    @Transient lateinit var browserView: BrowserView
    /**
     * Recreated empty in init, so listeners added before serialization are gone after it.
     */
    @Transient private lateinit var onConsoleMessageListeners: ArrayList<OnConsoleMessageListener>
    /**
     * When set and modified, this blocks navigation, changes reload, prefixes the title and
     * supplies uri.
     */
    var editor: EditorWindow? = null
    var url: String? = null
        set(value) {
            // data: URLs are never remembered
            value?.let {
                // A null value is ignored, so the field keeps its old value. Any string starting
                // with "data" is dropped, so a page loaded through loadText(htmlText) leaves url
                // unchanged even when onPageLoading reports it.
                if (!value.startsWith("data")) field = value
            }
        }
    @JvmField
    var isRestorable: Boolean = true

    override fun init() {
        // Stop, back and forward start hidden, and onPageLoading and onPageLoaded switch them on
        // and off as loads start and finish.
        menu.hideAndDisableById(R.id.action_stop)
        menu.hideAndDisableById(R.id.action_go_back)
        menu.hideAndDisableById(R.id.action_go_forward)

        if (title.isEmpty()) title = "Browser"
        onConsoleMessageListeners = ArrayList()

        browserView = BrowserView(context).apply {
            setOnTitleReceivedListener(this@BrowserWindow)
            setOnPageLoadingListener(this@BrowserWindow)
            setOnPageLoadedListener(this@BrowserWindow)
            setOnOnShouldOverrideUrlLoading(this@BrowserWindow)
            setOnConsoleMessageListener(this@BrowserWindow)
            setOnCreateWindowListener(this@BrowserWindow)
            // Without this the WebView never asks onCreateWindow for a popup.
            webView.settings.setSupportMultipleWindows(true)
        }
        setContent(browserView)

        // A saved bundle restores the WebView history without loading url again. Without a bundle,
        // url is loaded only when there is no editor, because the editor branch below renders the
        // page instead.
        restoreBundle()?.let {
            browserView.restoreState(it)
        } ?: run {
            if (editor == null) {
                url?.let { loadUrl(it) }
            }
        }
        editor?.let {
            it.restore(context)
            // The editor's uri serves as the base URL, so relative links in its text resolve
            // against the edited file.
            loadText(it.text.toString(), it.uri.toString())
        }
    }

    override fun isRestorable(): Boolean {
        val uri = uri
        // The uri checked here is the modified editor's uri if there is one, otherwise the parsed
        // url. A missing uri or a failed access check makes the window not restorable.
        return isRestorable && uri != null && UriAccess.canAccess(uri, context)
    }

    override fun isSaved(): Boolean {
        return editor == null || editor!!.isSaved()
    }

    override fun setRestorable(isRestorable: Boolean) {
        this.isRestorable = isRestorable
    }

    @ActionTarget(id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.web",
        "com.qamar.editor.html", "com.qamar.editor"])
    @Action(title = 2131820610, icon = 2131230855,
        order = 1, showAsAction = Action.ShowAsAction.ALWAYS)
    /**
     * Only file and content URIs can create an editor, but an existing editor is reused whatever
     * the scheme. An editor window already open on the same uri is preferred over one created by
     * the registry. The browser window is then replaced by the editor in the window manager.
     */
    private fun Edit() {
        uri?.let {
            val supported = it.scheme == "file" || it.scheme == "content"
            if (supported || editor != null) {
                if (editor == null) {
                    editor = context.findWindows(EditorWindow::class.java).find { e -> e.uri == it }
                        ?: context.getService(EditorRegistry::class.java).createEditorWindow(it)
                    editor!!.init(context)
                    (editor as? MarkupEditorWindow)?.setBrowser(this)
                }
                windowManager.replaceWindow(this, editor!!)
            } else showToast(context, "Unsupported scheme " + it.scheme)
        } ?: showToast(context, "Error no url")
    }

    @Action(title = 2131820594, icon = 2131230832,
        id = R.id.action_go_back, order = 1)
    private fun GoBack() {
        // Navigation is refused while the editor holds unsaved changes, the same check used by
        // GoForward and onShouldOverrideUrlLoading.
        if (editor != null && editor!!.isModified) {
            showToast(context, "Save your changes first")
        } else browserView.goBack()
    }

    @Action(title = 2131820617, icon = 2131230834,
        id = R.id.action_go_forward, order = 2)
    private fun GoForward() {
        if (editor != null && editor!!.isModified) {
            showToast(context, "Save your changes first")
        } else browserView.goForward()
    }

    @Action(title = 2131820655, icon = 2131230904,
        id = R.id.action_stop, order = 3, showAsAction = Action.ShowAsAction.ALWAYS)
    private fun Stop() {
        browserView.stopLoading()
    }

    @Action(title = 2131820642, icon = 2131230898,
        id = R.id.action_reload, order = 3, showAsAction = Action.ShowAsAction.ALWAYS)
    private fun Reload() {
        reload()
    }

    fun open(url: String) {
        loadUrl(url)
        open()
    }

    fun loadFile(file: File?) {
        loadUrl("file://${file!!.absolutePath}")
    }

    fun loadFile(file: File, baseUrl: String) {
        try {
            // A read failure is only printed, and the page currently shown stays in place.
            loadText(FileReader.readText(file), baseUrl)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun loadText(htmlText: String) {
        // The HTML is percent-encoded into the data URL so that characters such as # and %
        // survive. The url setter ignores data URLs, so url stays unchanged.
        browserView.loadUrl("data:text/html;charset=UTF-8,${Uri.encode(htmlText)}")
    }

    fun loadText(htmlText: String, baseUrl: String) {
        // Remembering baseUrl lets uri, reload and isRestorable refer to the file behind the text.
        url = baseUrl
        browserView.loadData(baseUrl, htmlText, "text/html", null, baseUrl)
    }

    fun open(file: File) {
        loadFile(file)
        open()
    }

    fun loadUrl(url: String) {
        this.url = url
        browserView.loadUrl(url)
    }

    fun loadUri(uri: Uri) {
        url = uri.toString()
        browserView.loadUrl(uri.toString())
    }

    override fun onDeserialize() {
        editor?.let {
            (it as? MarkupEditorWindow)?.setBrowser(null)
            it.onDeserialize()
            (it as? MarkupEditorWindow)?.setBrowser(this)
        }
    }

    override fun onShouldOverrideUrlLoading(url: String): Boolean {
        // Returning true keeps the WebView on its current page. That happens when the editor is
        // modified or when the current uri has the content scheme. Otherwise it returns false and
        // navigation goes ahead.
        var handled = true
        if (editor != null && editor!!.isModified) {
            showToast(context, "Save your changes first")
        } else if (uri?.scheme == "content") {
            showToast(context, "Open the file inside the app to open this url")
        } else handled = false
        return handled
    }

    override fun onTitleReceived(title: String) {
        // For example, "Index" becomes "*Index" while the editor has unsaved changes.
        this.title = if (editor != null && editor!!.isModified) "*$title" else title
    }

    override fun onPageLoading(url: String) {
        this.url = url
        enableProgressBar(true)
        menu.showAndEnableById(R.id.action_stop)
        menu.hideAndDisableById(R.id.action_reload)
    }

    override fun onPageLoaded(url: String) {
        enableProgressBar(false)
        menu.hideAndDisableById(R.id.action_stop)
        menu.showAndEnableById(R.id.action_reload)
        // Back and forward are shown only when the WebView history allows them, checked after
        // every finished load.
        if (browserView.canGoBack()) menu.showAndEnableById(R.id.action_go_back)
        else menu.hideAndDisableById(R.id.action_go_back)
        if (browserView.canGoForward()) menu.showAndEnableById(R.id.action_go_forward)
        else menu.hideAndDisableById(R.id.action_go_forward)
    }

    fun reload() {
        if (editor != null && editor!!.isModified) {
            // This re-renders the unsaved text with url as the base. If url was never set, url!!
            // throws.
            loadText(editor!!.text.toString(), url!!)
        } else browserView.reloadPage()
    }

    override fun onCreateWindow(browserView: BrowserView, isDialog: Boolean,
                                isUserGesture: Boolean, resultMsg: Message): Boolean {
        // The new WebView is handed back through the transport in resultMsg, which is then sent.
        // Returning true tells the WebView a window was supplied.
        val transport = resultMsg.obj as WebViewTransport
        // An ordinary popup opens in a new full BrowserWindow, while a dialog popup opens in a
        // BrowserDialog. Either way its WebView takes over the transport.
        if (!isDialog) {
            BrowserWindow().let {
                it.init(context)
                it.browserView.attachWebView(transport)
                it.open()
            }
        } else BrowserDialog(context).let {
            it.browserView.attachWebView(transport)
            it.open()
        }
        resultMsg.sendToTarget()
        return true
    }

    fun addOnConsoleMessageListener(listener: OnConsoleMessageListener, skipLogs: Boolean = false) {
        onConsoleMessageListeners.add(listener)
        if (!skipLogs) {
            // A new listener first replays the buffered (message, line number) pairs, so it sees
            // output logged before it registered.
            browserView.logs.forEach {
                listener.onConsoleMessage(it.first, it.second)
            }
        }
    }

    fun removeOnConsoleMessageListener(listener: OnConsoleMessageListener) {
        onConsoleMessageListeners.remove(listener)
    }

    override fun onConsoleMessage(message: ConsoleMessage, lineNumber: Long): Boolean {
        onConsoleMessageListeners.forEach {
            it.onConsoleMessage(message, lineNumber)
        }
        // Always returns true, after passing the message to every listener in the order they were
        // added.
        return true
    }

    override fun onSerialize() {
        val bundle = Bundle()
        browserView.saveState(bundle)
        saveBundle(bundle)
        editor?.let {
            // An editor that was never initialized is skipped, so it is not serialized.
            if (it.isInitialized()) {
                (it as? MarkupEditorWindow)?.setBrowser(null)
                it.onSerialize()
                (it as? MarkupEditorWindow)?.setBrowser(this)
            }
        }
    }

    fun getWebView() : WebView {
        return browserView.webView
    }

    val uri: Uri?
        get() {
            return when {
                //первый самый актуальный
                editor != null && editor!!.isModified -> {
                    editor!!.uri
                }
                //второй актуальный
                url != null -> {
                    Uri.parse(url)
                }
                else -> null
            }
        }

    companion object {

        /**
         * Java serialization compares this value when reading a stored window back.
         */
        const val serialVersionUID = 8L
    }
}
