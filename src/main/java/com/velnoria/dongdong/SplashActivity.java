package com.velnoria.dongdong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.bugly.Bugly;

/**
 * The launcher: does the app's start-up and goes on to the drawing. Also shown over the drawing when
 * the app comes back after a while in the background.
 */
public class SplashActivity extends Activity {
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOutside(this);
        startActivity(new Intent(this, Mysdraw.class));
        finish();
    }

    /**
     * The start-up, once per process; Mysdraw calls it itself when another app opens it directly.
     */
    public static void initOutside(Context context) {
        // Any status other than 0 means the start-up already ran in this process, so Bugly and the
        // ads are not initialised twice.
        if (AppStatusManager.getInstance().getAppStatus() != 0) {
            return;
        }
        Bugly.init(context.getApplicationContext(), BUGLY_APP_ID, false);
        AdsManager.init(context.getApplicationContext());
        // Set only after both inits return. If one of them throws, the next call runs the whole
        // start-up again.
        AppStatusManager.getInstance().setAppStatus(1);
    }
}
