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
        DO.b(context, "context");
    }

    /**
     * Handles only VIEW intents for file: URIs whose path ends in .md or .markdown.
     */
    @ReceiverFilter(action = "android.intent.action.VIEW", path = ".*?\\.(md|markdown)", scheme = "file")
    @Override public final boolean receive(Intent intent) {
        DO.b(intent, "intent");

        Uri uri = intent.getData();
        // Data is required; a null URI fails here with an exception instead of returning false.
        if (uri == null) {
            DO.a();
            throw null;
        }
        File file = new File(uri.getPath());

        try {
            // Lets the compiler accept the IOException handler below.
            if (false) {
                throw (IOException) null;
            }
            AppContext.AppContextCompanion companion = AppContext.Companion;
            // The mdtohtml process's standard output is read fully into memory before anything is
            // shown.
            Process p = companion.startProcess(new String[] {"mdtohtml", file.getPath()});

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            InputStream inputStream = p.getInputStream();
            DO.a(inputStream, "process.inputStream");
            Vl.a(inputStream, baos);

            BrowserWindow w = new BrowserWindow();
            w.init(getContext());
            String name = file.getName();
            DO.a(name, "file.name");
            w.setTitle(name);
            // Decoded with the platform default charset.
            String baos1 = baos.toString();
            DO.a(baos1, "baos.toString()");
            w.loadText(baos1);
            w.open();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
