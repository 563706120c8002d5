/*
 * Stand-in for the app's licence backend (the package com.daltalin.licensing, not in the sources
 * and served by no registry). It keeps the check in force and always refuses: the licence is never
 * activated, and purchase() activates nothing (there is no store to buy from here), so the app's
 * "Get license" entry stays. There is no key, setting or date that activates it.
 */
package com.daltalin.licensing;

import android.content.Context;
import android.widget.Toast;

public class License {

    private final Context context;
    private boolean activated;

    public License(Context context) {
        this.context = context;
    }

    /** Looks the licence up; no backend can confirm one, so it stays not activated. */
    public void check() {
        activated = false;
    }

    public boolean isActivated() {
        return activated;
    }

    /** Starts a purchase: with no store to reach, it is refused and nothing is activated. */
    public void purchase() {
        Toast.makeText(context, "A license can't be purchased in this build", Toast.LENGTH_LONG).show();
        check();
    }
}
