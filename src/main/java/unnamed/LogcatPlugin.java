/*
 * Adds a menu action that brings up the logcat window: an existing one found by the window manager
 * is reused, otherwise a new one is created and initialised.
 */
package unnamed;

import com.daltalin.app.core.AppContext;
import com.daltalin.logcat.LogcatWindow;
import com.daltalin.ui.Action;
import com.qamar.editor.cpp.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

@BuildVariant (debug = true)
@ActionTarget (id = {"com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java"})
public final class LogcatPlugin extends MenuContributor
{
	public LogcatPlugin (AppContext context)
	{
		super (context);
	}

	@Action (parent = R.id.deviceLabel, title = R.string.action_logcat)
	private void Show ()
	{
		LogcatWindow logcat = getContext ().getWindowManager ().findWindowByType (LogcatWindow.class);
		if (logcat != null)	getContext ().getWindowManager ().showWindow (logcat);
		else {
			logcat = new LogcatWindow ();
			logcat.init (getContext ());
		}
		// Both branches reach this call, so a reused window is shown and then opened again.
		logcat.open ();
	}

	@Override public List<Class<?>> getWindowClasses ()
	{
		return CollectionsKt.listOf (LogcatWindow.class);
	}
}
