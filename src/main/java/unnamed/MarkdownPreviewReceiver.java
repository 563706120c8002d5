/*
 * Handles VIEW intents for file: URIs ending in .md or .markdown. It converts the file to HTML
 * with the external mdtohtml command and shows the output in a new BrowserWindow titled with the
 * file name. An IOException is printed and reported as false.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.IntentReceiver;
import com.daltalin.browser.BrowserWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class MarkdownPreviewReceiver extends MenuContributor implements IntentReceiver {
    public MarkdownPreviewReceiver(AppContext context) {
        super(context);
        Checks.checkNotNullParameter(context, "context");
    }

    @ReceiverFilter(action = "android.intent.action.VIEW", path = ".*?\\.(md|markdown)", scheme = "file")
    @Override public final boolean receive(Intent intent) {
        Checks.checkNotNullParameter(intent, "intent");

        Uri uri = intent.getData();
        // Null data throws NullPointerException here instead of returning false.
        if (uri == null) {
            Checks.throwNpe();
            throw null;
        }
        File file = new File(uri.getPath());

        try {
            // Lets the compiler accept the IOException handler below.
            if (false) {
                throw (IOException) null;
            }
            AppContext.Companion companion = AppContext.Companion;
            Process p = companion.startProcess(new String[] {"mdtohtml", file.getPath()});

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            InputStream inputStream = p.getInputStream();
            Checks.checkNotNullExpressionValue(inputStream, "process.inputStream");
            // Buffers the command's entire standard output in memory before any window is built.
            FileReader.INSTANCE.copyStream(inputStream, baos);

            BrowserWindow w = new BrowserWindow();
            w.init(getContext());
            String name = file.getName();
            Checks.checkNotNullExpressionValue(name, "file.name");
            w.setTitle(name);
            // The no-argument toString decodes the bytes with the platform default charset.
            String baos1 = baos.toString();
            Checks.checkNotNullExpressionValue(baos1, "baos.toString()");
            w.loadText(baos1);
            w.open();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
