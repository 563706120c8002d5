/*
 * Checks BrowserView's script bridge and console log under Robolectric. Each evaluateScript call
 * gets an id that travels in the JavaScript wrapper handed to the WebView. The page answers
 * through onReceiveValue or onReceiveError with that id, and each callback runs once, on the main
 * looper. A Rhino engine runs the wrapper to show that a quoted, multi-line script survives it. A
 * console message that arrives before any listener is replayed when one is set.
 */
package com.daltalin.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ConsoleMessage;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WebView callbacks: script results and errors matched by id, console messages replayed. */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

    @Test
    public void scriptResultsAndErrorsReachTheirCallbacksOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserView view = new BrowserView(activity);
        activity.setContentView(view);
        List<String> results = new ArrayList<>();
        view.evaluateScript("1+1", (value, isError) -> { results.add(value + "/" + isError); return Unit.INSTANCE; });
        view.evaluateScript("nope()", (value, isError) -> { results.add(value + "/" + isError); return Unit.INSTANCE; });
        // The second script is sent as a quoted eval with id 2, so the first one got id 1.
        assertTrue(shadowOf(view.getWebView()).getLastEvaluatedJavascript().contains("eval('nope()'), 2"));

        // the page answers through the browserView interface; unknown and repeated ids are dropped
        view.onReceiveError("nope is not defined", 2);
        view.onReceiveValue("2", 1);
        view.onReceiveValue("2", 1);
        view.onReceiveValue("x", 7);
        // Answers are delivered through the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Order follows arrival, since the error for id 2 came first; the second answer for id 1
        // and the one for id 7 left no entry.
        assertEquals(List.of("nope is not defined/true", "2/false"), results);

        // a script with quotes and a line break: the page's engine (Rhino here) runs the wrapper
        view.evaluateScript("'it' + \"'s\\\\\"\n", (value, isError) -> { results.add(value + "/" + isError); return Unit.INSTANCE; });
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable page = js.initStandardObjects();
            // The view is exposed as the global browserView, so the wrapper's calls reach its Java
            // methods.
            ScriptableObject.putProperty(page, "browserView", org.mozilla.javascript.Context.javaToJS(view, page));
            // The source is 'it' + "'s\\" followed by a line break; it must evaluate to it's
            // followed by a backslash, not to an error.
            js.evaluateString(page, shadowOf(view.getWebView()).getLastEvaluatedJavascript(), "page", 1, null);
        } finally {
            // Context.exit sits in finally so it pairs with enter even if evaluation throws.
            org.mozilla.javascript.Context.exit();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("it's\\/false", results.get(2));
    }

    @Test
    public void consoleMessagesAreLoggedAndReplayedToALateListener() {
        BrowserView view = new BrowserView(RuntimeEnvironment.getApplication());
        ConsoleMessage message = new ConsoleMessage("hi", "page.html", 3, ConsoleMessage.MessageLevel.LOG);
        shadowOf(view.getWebView()).getWebChromeClient().onConsoleMessage(message);
        List<String> seen = new ArrayList<>();
        // Setting the listener replays the message the chrome client got earlier, when no listener
        // existed.
        view.setOnConsoleMessageListener((m, time) -> seen.add(m.message()));
        assertEquals(List.of("hi"), seen);
    }
}
