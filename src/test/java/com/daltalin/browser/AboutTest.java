/*
 * Checks that the About menu action shows a dialog holding a BrowserView whose web view loaded the
 * about.html under the app home. The activity's actions are collected and the one titled with the
 * about string is clicked. The latest dialog's view tree is then searched for the browser.
 */
package com.daltalin.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.daltalin.app.core.AppActivity;
import com.daltalin.app.core.AppContext;
import com.daltalin.console.ToolsHarness;
import com.qamar.editor.cpp.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.MenuAction;
import unnamed.MenuPopulator;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsAboutHtmlInABrowserDialog() {
        AppContext context = ToolsHarness.launch();
        AppActivity activity = context.getActivity();
        for (MenuAction action : MenuPopulator.INSTANCE.collectActions(activity, activity)) {
            if (action.title == R.string.about) action.performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        BrowserView browser = find(dialog.getWindow().getDecorView());
        File about = new File(AppContext.Companion.getHome(), "text/about.html");
        assertTrue(about.isFile());
        // The expected URL is the file scheme joined straight to the file's path.
        assertEquals("file://" + about.getPath(), shadowOf(browser.getWebView()).getLastLoadedUrl());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first BrowserView
     * met, or null if the tree holds none.
     */
    private static BrowserView find(View view) {
        if (view instanceof BrowserView) return (BrowserView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BrowserView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
