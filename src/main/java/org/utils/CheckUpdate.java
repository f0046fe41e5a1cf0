package org.utils;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public class CheckUpdate {
    /**
     * Asks Bugly's upgrade service, quietly, whether a newer version is out; Bugly shows its own
     * dialog when one is. Bugly must be initialised first (SplashActivity's start-up does it).
     */
    public static void checkUpdate(Context context) {
        // The context parameter is not used. Bugly works with the context given to Bugly.init.
        Beta.checkUpgrade(false, true);
    }
}
