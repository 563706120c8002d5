/*
 * Renders web page console messages into a console view. onConsoleMessage drops any message
 * timestamped before the owning window was last cleared, colours the message text by level, and
 * appends a grey "source:line" tag before writing the line out. The view holds the JSConsoleWindow
 * it was built with, and reads the context, window manager and clear time through that window. The
 * constructor already dereferences the window, so a null window fails at construction.
 */
package com.daltalin.jsconsole;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.webkit.ConsoleMessage;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.ui.WindowManager;
import com.daltalin.browser.BrowserView;
import com.daltalin.console.ConsoleView;

import unnamed.SpanUtils;
import unnamed.TextFormatter;

public final class JSLogView extends ConsoleView implements BrowserView.OnConsoleMessageListener {

    public final AppContext getAppContext() {
        AppContext context;

        context = this.window.getContext();
        return context;
    }

    public final WindowManager getWindowManager() {
        WindowManager windowManager;
        AppContext appContext;

        appContext = getAppContext();
        windowManager = appContext.getWindowManager();

        return windowManager;
    }

    // Named apart from the hidden View.getWindow() that android-all declares.
    public final JSConsoleWindow getConsoleWindow() {
        return this.window;
    }

    private final long getLastCleared() {
        return this.window.getLastCleared();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message, long timestamp) {
        // Messages logged before the console was last cleared are not shown
        if (getLastCleared() > timestamp)
            return true;
        // Black is the default colour, and LOG, DEBUG and a null level keep it; only WARNING
        // (blue) and ERROR (red) change it.
        int msgColor = Color.BLACK;
        ConsoleMessage.MessageLevel msgLevel = message.messageLevel();
        if (msgLevel != null) {
            switch (msgLevel) {
                case WARNING:
                    msgColor = Color.BLUE;
                    break;
                case ERROR:
                    msgColor = Color.RED;
                    break;
                case LOG:
                    break;
                case DEBUG:
                    break;
            }
        }
        // The message and the source tag get separate colour spans before they are joined, so each
        // part keeps its own colour in the builder.
        SpannableString string = new SpannableString(message.message());
        SpanUtils.setSpan(string, new ForegroundColorSpan(msgColor), 33);
        // The tag is built from sourceId and lineNumber, for example "app.js:12", and passed
        // through TextFormatter.format before it is styled.
        SpannableString source = new SpannableString(TextFormatter.format(message.sourceId() + ":" + message.lineNumber()));
        SpanUtils.setSpan(source, new ForegroundColorSpan(Color.GRAY), 33);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append((CharSequence) string);
        builder.append((CharSequence) "   ");
        builder.append((CharSequence) source);
        writeOutput(builder);
        // The newline is written as a separate output call after the styled line.
        writeOutput("\n");
        // Returns true both for shown messages and for messages skipped by the clear-time check.
        return true;
    }

    /**
     * Set once in the constructor; getAppContext, getConsoleWindow and the clear-time check all go
     * through it.
     */
    public final JSConsoleWindow window;

    public JSLogView(JSConsoleWindow window) {
        super(window.getContext());
        this.window = window;
    }
}
