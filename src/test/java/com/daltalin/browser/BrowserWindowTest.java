/*
 * Drives BrowserWindow through the app: an HTML file's VIEW intent opens one, and the test plays
 * the WebView's callbacks by hand through Robolectric's shadow. Title, Back, Forward and Reload
 * are checked against the window's menu actions. A page's popup must be served by a second window.
 * A Markdown file is converted and loaded as percent-encoded HTML. Test files go into the app's
 * user home through write.
 */
package com.daltalin.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.daltalin.app.core.AppContext;
import com.daltalin.console.ToolsHarness;
import com.qamar.editor.cpp.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.HtmlFileIntentReceiver;
import unnamed.MenuAction;
import unnamed.ServiceFilter;

@RunWith(RobolectricTestRunner.class)
public class BrowserWindowTest {

    /**
     * Writes UTF-8 text into the user home, replacing any file of that name, and returns the file.
     */
    private static File write(String name, String text) throws Exception {
        File file = new File(AppContext.Companion.getUserHome(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void htmlFileOpensInABrowserWindowWithHistoryReloadAndTitle() throws Exception {
        AppContext context = ToolsHarness.launch();
        // the receiver serves the web and IDE apps; this app's id leaves it out of the services
        assertFalse(ServiceFilter.isEnabled(context, HtmlFileIntentReceiver.class));
        File page = write("page.html", "<a href='next.html'>next</a>");

        // receive returns true once it has handled the intent, here by opening a window on the
        // file's URI.
        assertTrue(new HtmlFileIntentReceiver(context).receive(new Intent(Intent.ACTION_VIEW, Uri.fromFile(page))));
        BrowserWindow window = context.findWindow(BrowserWindow.class);
        WebView webView = window.getWebView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(Uri.fromFile(page).toString(), web.getLastLoadedUrl());

        // The title the page reports becomes the window's title.
        web.getWebChromeClient().onReceivedTitle(webView, "Page");
        assertEquals("Page", window.getTitle());

        // a second page: once it has loaded, Back is offered (and Forward after going back)
        File next = write("next.html", "next");
        window.loadUrl("file://" + next.getPath());
        // the pages the WebView has been to (Robolectric's WebView keeps no history of its own)
        web.pushEntryToHistory(Uri.fromFile(page).toString());
        web.pushEntryToHistory("file://" + next.getPath());
        // The menu is read again when a page finishes, so each navigation below ends with this
        // callback before the menu is checked.
        web.getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertTrue(shown(window, R.id.action_go_back));
        assertFalse(shown(window, R.id.action_go_forward));
        // Clicking the action must reach the WebView exactly once: one goBack call, no more.
        ToolsHarness.action(window, R.string.action_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        web.getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertTrue(shown(window, R.id.action_go_forward));
        ToolsHarness.action(window, R.string.action_forward).performClick();
        assertEquals(1, web.getGoForwardInvocations());
        ToolsHarness.action(window, R.string.action_reload).performClick();
        assertEquals(1, web.getReloadInvocations());

        // a page's popup opens in a new window that is handed the page's new WebView
        boolean[] sent = new boolean[1];
        // The handler's callback flags that the message was delivered to its target.
        Message popup = Message.obtain(new Handler(Looper.getMainLooper(), m -> sent[0] = true));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        popup.obj = transport;
        // True means the window accepted the popup. It must put its new WebView in the transport
        // and send the message, which is posted to the main looper, hence the idle.
        assertTrue(web.getWebChromeClient().onCreateWindow(webView, false, true, popup));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent[0]);
        assertEquals(2, context.findWindows(BrowserWindow.class).size());
        // The new window owns the transport's WebView and is not the first window.
        assertTrue(context.findWindows(BrowserWindow.class).stream().anyMatch(w -> w.getWebView() == transport.getWebView() && w != window));

        // a window told not to be restored isn't
        window.setRestorable(false);
        assertFalse(window.isRestorable());
    }

    /**
     * Scans the window's current menu actions for the id; false when no action has it.
     */
    private static boolean shown(BrowserWindow window, int id) {
        for (MenuAction action : window.getMenu().getCurrentActions()) {
            if (action.id == id) return true;
        }
        return false;
    }

    @Test
    public void markdownPreviewRunsItsConverterAndShowsTheHtml() throws Exception {
        AppContext context = ToolsHarness.launch();
        File notes = write("notes.md", "# Notes\n\nSome *text*, 50% of #1\n");

        // The intent manager picks up the Markdown file and opens it in a BrowserWindow named
        // after the file.
        assertTrue(context.getIntentManager().handle(new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes))));
        BrowserWindow window = context.findWindow(BrowserWindow.class);
        assertEquals("notes.md", window.getTitle());
        // The loaded URL carries the HTML itself, so decoding it shows "# Notes" turned into h1
        // and "*text*" into i.
        String shown = Uri.decode(shadowOf(window.getWebView()).getLastLoadedUrl());
        assertTrue(shown, shown.contains("<h1>Notes</h1>") && shown.contains("<i>text</i>"));
        // the page is percent-encoded, so "%" and "#" reach it as text
        assertTrue(Uri.parse(shadowOf(window.getWebView()).getLastLoadedUrl()).getSchemeSpecificPart().contains("50% of #1"));
    }
}
