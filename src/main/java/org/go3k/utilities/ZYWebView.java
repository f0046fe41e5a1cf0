package org.go3k.utilities;

import android.app.Activity;

/**
 * The engine's web pages open over this activity.
 */
public class ZYWebView {
    private static Activity sActivity;

    public static void setActivity(Activity activity) {
        // Holds one activity at a time; each call replaces the one before.
        sActivity = activity;
    }
}
