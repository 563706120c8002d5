package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daltalin.app.core.AppContext;
import com.daltalin.app.core.IntentReceiver;
import com.daltalin.app.ui.InfoDialog;
import com.daltalin.browser.BrowserWindow;

import java.io.File;

@SupportedPackages(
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
        Preconditions.checkNotNullParameter(context, "context");
	}

	@Override
    @IntentFilterRule(
		action = Intent.ACTION_VIEW,
		path = ".*?\\.(html|htm)"
	)
    public boolean receive(final Intent intent) {
        Preconditions.checkNotNullParameter(intent, "intent");
        final Uri data = intent.getData();
        if (data != null) {
            // If a window already shows this URI, it is added again instead of a second window
            // being opened.
            for (final BrowserWindow window : this.getContext().findWindows(BrowserWindow.class)) {
                if (Preconditions.areEqual(window.getUri(), data)) {
                    Toast.makeText(this.getContext(), "File already open",
								   Toast.LENGTH_LONG).show();
                    this.getContext().addWindow(window);
                    return true;
				}
			}
            // A content URI shows the warning dialog but does not stop it: the page is still
            // loaded below.
            if (Preconditions.areEqual(data.getScheme(), "content")) {
                final AppContext context = this.getContext();
                final AppContext.Companion companion = AppContext.Companion;
                final File etcDir = companion.getEtcDir();
                final InfoDialog infoDialog = new InfoDialog(context,
															 new File(etcDir,
																	  "text/warnings/content_uri_warning.html"));
                infoDialog.setTitle("Warning");
                infoDialog.open();
			}
            final BrowserWindow browserWindow = new BrowserWindow();
            browserWindow.init(this.getContext());
            browserWindow.loadUri(data);
            browserWindow.open();
            return true;
		}
        return false;
	}

}
