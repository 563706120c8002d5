/*
 * A pull-to-refresh container that wraps one WebView, sets it up and exposes navigation, loading
 * and saved-state methods for it. The settings turn JavaScript and pinch zoom on, hide the
 * on-screen zoom buttons and deny file pages universal access. WebView events arrive through the
 * inner ChromeClient and ViewClient and go to optional listener fields. Console messages are also
 * timestamped and kept in logs, so a listener set later still receives earlier ones.
 * evaluateScript runs JavaScript and gets the outcome back through this object, which the page
 * sees as "browserView". Each call takes an id and parks its callback in callbackMap until
 * onReceiveValue or onReceiveError removes it and posts it to the UI thread.
 */
package com.daltalin.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.CallbackRunnable;
import unnamed.Checks;
import unnamed.EvaluationResultCallback;
import unnamed.ThreadUtils;
import unnamed.ValueCallbackRunnable;

public final class BrowserView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    public final WebView webView;
    /**
     * Each pair holds a console message and the ThreadUtils.currentTime value taken when it
     * arrived. Nothing in this class removes entries, so the list grows with every message.
     */
    public final ArrayList<Pair<ConsoleMessage, Long>> logs = new ArrayList<>();
    /**
     * Each listener field may be null, and then its event is dropped or the WebView keeps its
     * default behaviour.
     */
    public BrowserView.OnConsoleMessageListener onConsoleMessageListener;
    public BrowserView.OnCreateWindowListener onCreateWindowListener;
    public BrowserView.OnShouldOverrideUrlLoadingListener onShouldOverrideUrlLoadingListener;
    public BrowserView.OnPageLoadedListener onPageLoadedListener;
    public BrowserView.OnPageLoadingListener onPageLoadingListener;
    public BrowserView.OnTitleReceivedListener onTitleReceivedListener;
    /**
     * Gives each evaluateScript call a distinct id; callbackMap holds its pending callback until
     * the page replies on the bridge thread, hence a concurrent map.
     */
    public final AtomicInteger callbackIdCounter;
    public final ConcurrentHashMap<Integer, Function2<String, Boolean, Unit>> callbackMap;
    
    @Override
    public void onRefresh() {
        // A pull gesture reloads the page. The spinner stays up until ViewClient.onPageFinished
        // calls setRefreshing(false).
        this.reloadPage();
    }

    public BrowserView(Context context) {
        super((Context)context);
        Checks.checkParameterNotNull((Object)context, "context");
        this.setOnRefreshListener(this);
        WebView webView = new WebView(context);
        // Page scripts can call this object as browserView, but only its @JavascriptInterface
        // methods, onReceiveValue and onReceiveError.
        webView.addJavascriptInterface(this, "browserView");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new ViewClient());
        WebSettings settings = webView.getSettings();
        Checks.checkExpressionNotNull((Object)settings, "settings");
        // Used to decode pages that do not declare their own encoding.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Pages loaded from file URLs cannot read content from other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        this.webView = webView;
        // The WebView is the single child, so it is the content the refresh gesture tracks.
        this.addView(this.webView);
        this.callbackIdCounter = new AtomicInteger();
        this.callbackMap = new ConcurrentHashMap<>();
    }

    /**
     * Returns the live list itself. ChromeClient appends to logs through this accessor.
     */
    public static final ArrayList accessLogs(BrowserView browserView) {
        return browserView.logs;
    }

    public final void saveState(Bundle outState) {
        Checks.checkParameterNotNull((Object)outState, "outState");
        this.webView.saveState(outState);
    }
    
    public final void restoreState(Bundle inState) {
        Checks.checkParameterNotNull((Object)inState, "inState");
        this.webView.restoreState(inState);
    }
    
    public final WebView getWebView() {
        return this.webView;
    }
    
    /**
     * Also the live list. Anything added to or removed from it changes what a newly set console
     * listener is replayed.
     */
    public final List<Pair<ConsoleMessage, Long>> getLogs() {
        return this.logs;
    }
    
    public final BrowserView.OnConsoleMessageListener getOnConsoleMessageListener() {
        return this.onConsoleMessageListener;
    }
    
    public final BrowserView.OnCreateWindowListener getOnCreateWindowListener() {
        return this.onCreateWindowListener;
    }
    
    public final BrowserView.OnShouldOverrideUrlLoadingListener getOnOnShouldOverrideUrlLoading() {
        return this.onShouldOverrideUrlLoadingListener;
    }
    
    public final BrowserView.OnPageLoadedListener getOnPageLoadedListener() {
        return this.onPageLoadedListener;
    }
    
    public final BrowserView.OnPageLoadingListener getOnPageLoadingListener() {
        return this.onPageLoadingListener;
    }
    
    public final BrowserView.OnTitleReceivedListener getOnTitleReceivedListener() {
        return this.onTitleReceivedListener;
    }
    
    public final boolean canGoBack() {
        return this.webView.canGoBack();
    }
    
    public final boolean canGoForward() {
        return this.webView.canGoForward();
    }
    
    public final void goBack() {
        this.webView.goBack();
    }
    
    public final void goForward() {
        this.webView.goForward();
    }
    
    public final void reloadPage() {
        // Passing false clears only the in-memory cache, not the files on disk, before the page is
        // fetched again.
        this.webView.clearCache(false);
        this.webView.reload();
    }
    
    public final String getUrl() {
        return this.webView.getUrl();
    }
    
    public final void stopLoading() {
        this.webView.stopLoading();
    }
    
    // Replays the messages logged so far to the new listener
    public final void setOnConsoleMessageListener(BrowserView.OnConsoleMessageListener onConsoleMessageListener) {
        // The listener is stored first and then handed every logged message in arrival order,
        // synchronously. Its return values are ignored during the replay. Passing null only
        // detaches the current listener.
        this.onConsoleMessageListener = onConsoleMessageListener;
        if (onConsoleMessageListener != null) {
            for (Pair<ConsoleMessage, Long> pair : this.getLogs()) {
                onConsoleMessageListener.onConsoleMessage(pair.getFirst(), ((Number)pair.getSecond()).longValue());
            }
        }
    }
    
    public final void setOnCreateWindowListener(BrowserView.OnCreateWindowListener onCreateWindowListener) {
        this.onCreateWindowListener = onCreateWindowListener;
    }
    
    public final void setOnOnShouldOverrideUrlLoading(BrowserView.OnShouldOverrideUrlLoadingListener onShouldOverrideUrlLoadingListener) {
        this.onShouldOverrideUrlLoadingListener = onShouldOverrideUrlLoadingListener;
    }
    
    public final void setOnPageLoadedListener(BrowserView.OnPageLoadedListener onPageLoadedListener) {
        this.onPageLoadedListener = onPageLoadedListener;
    }
    
    public final void setOnPageLoadingListener(BrowserView.OnPageLoadingListener onPageLoadingListener) {
        this.onPageLoadingListener = onPageLoadingListener;
    }
    
    public final void setOnTitleReceivedListener(BrowserView.OnTitleReceivedListener onTitleReceivedListener) {
        this.onTitleReceivedListener = onTitleReceivedListener;
    }
    
    public final void loadUrl(String url) {
        Checks.checkParameterNotNull((Object)url, "url");
        // Like reloadPage and loadData, it clears the in-memory cache before each load.
        this.webView.clearCache(false);
        this.webView.loadUrl(url);
    }
    
    public final void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Checks.checkParameterNotNull((Object)baseUrl, "baseUrl");
        Checks.checkParameterNotNull((Object)data, "data");
        Checks.checkParameterNotNull((Object)mimeType, "mimeType");
        Checks.checkParameterNotNull((Object)historyUrl, "historyUrl");
        this.webView.clearCache(false);
        this.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
    
    // The script's result or error is reported back through the JavaScript interface under the callback id
    @SuppressWarnings("unchecked")
    public final void evaluateScript(String script, Function2<? super String, ? super Boolean, Unit> callback) {
        Checks.checkParameterNotNull((Object)script, "script");
        Checks.checkParameterNotNull((Object)callback, "callback");
        // Ids start at 1 and grow by one per call. After Integer.MAX_VALUE calls they wrap to
        // negative values, which stay usable as map keys.
        int id = this.callbackIdCounter.incrementAndGet();
        // The callback is registered before the script is sent, so a fast reply finds it waiting.
        this.callbackMap.put(id, (Function2<String, Boolean, Unit>) callback);
        // The script goes inside a single-quoted string, so its backslashes, quotes and line breaks
        // are escaped.
        String quoted = script.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // quoted escapes backslashes before quotes, so the backslashes added for quotes are not
        // doubled; say('hi') becomes say(\'hi\'). With id 7 and script 1+1, the page runs try
        // {browserView.onReceiveValue(eval('1+1'), 7)}, and a thrown error goes to onReceiveError
        // with its message.
        if (Build.VERSION.SDK_INT >= 19) {
            this.webView.evaluateJavascript("try {browserView.onReceiveValue(eval('" + quoted + "'), " + id + ")}" + "catch(e) {" + "browserView.onReceiveError(e.message, " + id + ")}", EvaluationResultCallback.INSTANCE);
        } else {
            // Older platforms run the same wrapper as a javascript: URL, and the outcome still
            // comes back through the bridge methods.
            this.webView.loadUrl("javascript:try {browserView.onReceiveValue(eval('" + quoted + "'), " + id + ")}" + "catch(e) {" + "browserView.onReceiveError(e.message, " + id + ")}");
        }
    }
    
    @JavascriptInterface
    public final void onReceiveValue(String value, int id) {
        // Called from the page through the JavaScript bridge, which runs on a background thread
        // rather than the UI thread.
        Function2<String, Boolean, Unit> function = this.callbackMap.get(id);
        // If no callback is pending for the id, the reply is ignored.
        if (function == null) {
            return;
        }
        Checks.checkExpressionNotNull(function, "callbackMap[id]\n                ?: return");
        // Removed so that the map only holds callbacks that are still waiting.
        this.callbackMap.remove(id);
        // View.post queues the callback with the value onto the UI thread, so callers can touch
        // views in it.
        this.post((Runnable)new ValueCallbackRunnable(function, value));
    }
    
    @JavascriptInterface
    public final void onReceiveError(String error, int id) {
        Checks.checkParameterNotNull((Object)error, "error");
        Function2<String, Boolean, Unit> function = this.callbackMap.get(id);
        if (function == null) {
            return;
        }
        Checks.checkExpressionNotNull(function, "callbackMap[id]\n                ?: return");
        this.callbackMap.remove(id);
        // Failures follow the same removal and posting path as values, but the callback is wrapped
        // in CallbackRunnable with the error message.
        this.post((Runnable)new CallbackRunnable(function, error));
    }
    
    public final void attachWebView(WebView.WebViewTransport webViewTransport) {
        Checks.checkParameterNotNull((Object)webViewTransport, "transport");
        // Gives this view's WebView to a window-creation transport, so content meant for a new
        // window is loaded into it.
        webViewTransport.setWebView(this.webView);
    }
    
    public interface OnConsoleMessageListener {
        boolean onConsoleMessage(ConsoleMessage consoleMessage, long time);
    }
    
    public interface OnCreateWindowListener {
        boolean onCreateWindow(BrowserView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
    }
    
    public interface OnShouldOverrideUrlLoadingListener {
        boolean onShouldOverrideUrlLoading(String url);
    }
    
    public interface OnPageLoadedListener {
        void onPageLoaded(String url);
    }
    
    public interface OnPageLoadingListener {
        void onPageLoading(String url);
    }
    
    public interface OnTitleReceivedListener {
        void onTitleReceived(String title);
    }
    
    private final class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Checks.checkParameterNotNull((Object)consoleMessage, "consoleMessage");
            // The message is timestamped and logged before the listener is asked, so it is
            // replayed to later listeners even if the current one handles it.
            long time = ThreadUtils.currentTime();
            List<Pair<ConsoleMessage, Long>> list = BrowserView.accessLogs(BrowserView.this);
            Pair<ConsoleMessage, Long> pair = new Pair<ConsoleMessage, Long>(consoleMessage, time);
            list.add(pair);
            OnConsoleMessageListener onConsoleMessageListener = BrowserView.this.getOnConsoleMessageListener();
            // Returning false when no listener is set leaves the message to the WebView's default
            // console handling.
            return onConsoleMessageListener != null ? onConsoleMessageListener.onConsoleMessage(consoleMessage, time) : false;
        }
        
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // Null titles are dropped before the listener is looked up.
            if (title != null) {
                BrowserView.OnTitleReceivedListener onTitleReceivedListener = BrowserView.this.getOnTitleReceivedListener();
                if (onTitleReceivedListener != null) {
                    onTitleReceivedListener.onTitleReceived(title);
                }
            }
        }
        
        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
            Checks.checkParameterNotNull((Object)webView, "view");
            Checks.checkParameterNotNull((Object)message, "resultMsg");
            OnCreateWindowListener onCreateWindowListener = BrowserView.this.getOnCreateWindowListener();
            // With no listener this returns false, which tells the WebView that no new window will
            // be created.
            return onCreateWindowListener != null ? onCreateWindowListener.onCreateWindow(BrowserView.this, isDialog, isUserGesture, message) : false;
        }
    }
    
    private final class ViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (url != null) {
                OnPageLoadingListener onPageLoadingListener = BrowserView.this.getOnPageLoadingListener();
                if (onPageLoadingListener != null) {
                    onPageLoadingListener.onPageLoading(url);
                }
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true stops the WebView from loading the URL itself. That happens only when
            // a listener exists and accepts a non-null URL, and every other case loads normally.
            boolean override = false;
            if (url != null) {
                OnShouldOverrideUrlLoadingListener onShouldOverrideUrlLoadingListener = BrowserView.this.getOnOnShouldOverrideUrlLoading();
                if (onShouldOverrideUrlLoadingListener != null && onShouldOverrideUrlLoadingListener.onShouldOverrideUrlLoading(url)) {
                    override = true;
                }
            }
            return override;
        }
        
        @Override
        public void onPageFinished(WebView webView, String url) {
            // The refresh spinner is stopped for every finished page, even one with a null URL,
            // before the listener is told.
            BrowserView.this.setRefreshing(false);
            if (url != null) {
                OnPageLoadedListener onPageLoadedListener = BrowserView.this.getOnPageLoadedListener();
                if (onPageLoadedListener != null) {
                    onPageLoadedListener.onPageLoaded(url);
                }
            }
        }
    }
}
