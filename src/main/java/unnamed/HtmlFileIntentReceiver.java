/*
 * Handles view intents for .html or .htm paths by opening the URI in a browser window. If an open
 * browser window already shows the same URI, that window is handed back to the context with a
 * toast instead of opening another. Content-scheme URIs first get a warning dialog built from an
 * HTML file under the etc directory, then open anyway. The method returns false only when the
 * intent carries no data.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.IntentReceiver;
import com.daltalin.app.ui.InfoDialog;
import com.daltalin.browser.BrowserWindow;

import java.io.File;

@ActionTarget(
	id = {
		"com.qamar.ide",
		"com.daltalin.ide",
		"com.qamar.ide.java",
		"com.qamar.editor.html",
		"com.qamar.ide.web",
    }
)
public final class HtmlFileIntentReceiver extends MenuContributor 
	implements IntentReceiver {
    
    public HtmlFileIntentReceiver(AppContext context) {
        super(context);
        Checks.checkNotNullParameter(context, "context");
	}

	@Override
    @ReceiverFilter(
		action = Intent.ACTION_VIEW,
		path = ".*?\\.(html|htm)"
	)
    public boolean receive(final Intent intent) {
        Checks.checkNotNullParameter(intent, "intent");
        final Uri data = intent.getData();
        if (data != null) {
            // Returns on the first matching window, so at most one existing window is reused.
            for (final BrowserWindow window : this.getContext().findWindows(BrowserWindow.class)) {
                if (Checks.areEqual(window.getUri(), data)) {
                    Toast.makeText(this.getContext(), "File already open",
								   Toast.LENGTH_LONG).show();
                    this.getContext().addWindow(window);
                    return true;
				}
			}
            // The warning does not stop the flow; a content URI still opens in a new window below.
            if (Checks.areEqual(data.getScheme(), "content")) {
                final AppContext context = this.getContext();
                final AppContext.Companion companion = AppContext.Companion;
                final File etcDir = new File(companion.getEtcDir());
                final InfoDialog infoDialog = new InfoDialog(context,
															 new File(etcDir,
																	  "text/warnings/content_uri_warning.html"));
                infoDialog.setTitle("Warning");
                infoDialog.open();
			}
            // The window gets the context through init before the URI is loaded and the window
            // opened.
            final BrowserWindow browserWindow = new BrowserWindow();
            browserWindow.init(this.getContext());
            browserWindow.loadUri(data);
            browserWindow.open();
            return true;
		}
        return false;
	}

}
