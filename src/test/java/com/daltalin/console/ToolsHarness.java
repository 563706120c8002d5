package com.daltalin.console;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppContext;
import com.daltalin.app.ui.Window;
import com.daltalin.terminal.EmulatorView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.MenuAction;
import unnamed.MenuPopulator;
import unnamed.SettingsService;
import unnamed.ZipUtils;

/** Starts the app as Android does and waits for what its processes and threads bring back. */
public final class ToolsHarness {

    /**
     * The app from the previous launch, kept so that the next launch can stop its command server.
     */
    private static AppContext last;

    private ToolsHarness() {
    }

    /**
     * Launches the app with its data in place: data.zip unpacked and bin/ made executable, as the
     * install path does, and recorded as installed (the install path's recreate is not what these
     * tests are about).
     */
    public static AppContext launch() {
        // the app of an earlier test gives its command port back (each app holds one of 7000-7099)
        if (last != null) {
            last.getCommandServer().stop();
        }
        Context app = RuntimeEnvironment.getApplication();
        File home = new File(app.getFilesDir(), "alif");
        try (InputStream data = app.getAssets().open("data.zip")) {
            ZipUtils.INSTANCE.unzip(data, home, null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // listFiles returns null when bin/ is missing, so data.zip must contain it. Passing false
        // makes the files executable by everyone, not only the owner.
        for (File file : new File(home, "bin").listFiles()) {
            file.setExecutable(true, false);
        }
        // Without these values the start takes the install path. commit() writes synchronously, so
        // the activity built next already sees them.
        app.getSharedPreferences("application", Context.MODE_PRIVATE).edit()
                .putInt("com.qamar.app.key.data_version", 75)
                .putInt("com.qamar.app.key.api_level", Build.VERSION.SDK_INT)
                .commit();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // the settings load in the background
        SettingsService settings = activity.appContext.getService(SettingsService.class);
        // Tests touch settings right after launch, so loading must be finished first.
        idleUntil(() -> !settings.getLoading());
        last = activity.appContext;
        return last;
    }

    /** Runs the UI thread until the condition holds (processes answer in their own time). */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 400 rounds of 25 ms, about 10 s, while processes and threads answer in real
        // time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted after the final sleep. The assertion fails if the
        // condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The window's action with this title, in its action bar or its bottom bar. */
    public static MenuAction action(Window window, int title) {
        // Both the action bar and the bottom bar are searched; the first action with a matching
        // title resource wins.
        for (MenuAction action : MenuPopulator.INSTANCE.collectActions(window.getContext(), window)) {
            if (action.title == title) return action;
        }
        throw new AssertionError("no action " + title);
    }

    /** The window's terminal view. */
    public static EmulatorView terminalView(Window window) {
        return find(window.getContent());
    }

    /** What the terminal view in the window shows. */
    public static String screen(Window window) {
        return EmulatorView.getEmulator(terminalView(window)).getTranscriptText();
    }

    /**
     * A depth-first search that returns null when there is none, in which case screen() throws.
     */
    private static EmulatorView find(View view) {
        if (view instanceof EmulatorView) return (EmulatorView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EmulatorView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
