/*
 * Stand-in for Kobayashi's Android-RateThisApp (Apache-2.0), which no registry serves. Only the two
 * calls the app makes, under the names it calls them by: d = onCreate (counts launches, keeps the
 * install date) and b = showRateDialogIfNeeded (asks for a rating after more than 10 launches or 7
 * days, as the library's defaults do). "Rate now" and "No, thanks" end the asking; "Later" starts
 * the count again. No store is opened: there is none here.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public final class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final String KEY_ASK_LATER_DATE = "rta_ask_later_date";

    static final int LAUNCH_TIMES = 10;
    static final int INSTALL_DAYS = 7;

    private RateThisApp() {
    }

    /** onCreate: stores the install date at the first launch and counts this launch. */
    public static void d(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** showRateDialogIfNeeded: shows the rating prompt, in the dialog theme given, once it is due. */
    public static boolean b(Context context, int themeId) {
        if (!shouldShowRateDialog(context)) return false;
        new AlertDialog.Builder(context, themeId)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate now", (dialog, which) -> setOptOut(context))
                .setNeutralButton("Later", (dialog, which) -> askLater(context))
                .setNegativeButton("No, thanks", (dialog, which) -> setOptOut(context))
                .setOnCancelListener(dialog -> askLater(context))
                .show();
        return true;
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false;
        if (prefs.getInt(KEY_LAUNCH_TIMES, 0) > LAUNCH_TIMES) return true;
        long now = System.currentTimeMillis();
        long threshold = TimeUnit.DAYS.toMillis(INSTALL_DAYS);
        return now - prefs.getLong(KEY_INSTALL_DATE, now) > threshold
                && now - prefs.getLong(KEY_ASK_LATER_DATE, 0) > threshold;
    }

    private static void setOptOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static void askLater(Context context) {
        prefs(context).edit().clear().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
