/*
 * Counts started activities to tell foreground from background, and measures how long the app
 * stayed in the background. Mysdraw calls isInBackground to ignore orientation readings. It calls
 * shouldShowAds on resume to decide whether to open SplashActivity.
 */
package com.velnoria.dongdong;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.jakewharton.processphoenix.ProcessPhoenix;

public class DDApplication extends Application {

    private int appCount;

    @Override
    public void onCreate() {
        super.onCreate();
        appCount = 0;
        mSleepTime = 0;
        // In ProcessPhoenix's restart process no lifecycle callbacks are registered, so appCount
        // and mSleepTime stay 0 there.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return;
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ++appCount;
                // When the first activity starts after all were stopped, mSleepTime turns from the
                // stop timestamp into elapsed time. For example, stopping at 100000 ms and
                // starting at 145000 ms gives 45000. Any other start, including a second activity
                // starting while one is running, resets it to 0.
                if (1 == appCount  && 0 != mSleepTime) {
                    mSleepTime = System.currentTimeMillis() - mSleepTime;
                }
                else{
                    mSleepTime = 0;
                }
                Log.d("Mysdraw", "onActivityStarted "+appCount+"@@"+mSleepTime+"@@"+activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --appCount;
                if(appCount == 0){
                    mSleepTime = System.currentTimeMillis();
                }
                Log.d("Mysdraw", "onActivityStopped "+activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("Mysdraw", "onActivityDestroyed "+activity.getClass().getName());
            }
        });
    }

    public boolean shouldShowAds(){
        // True only when the last background stay exceeded TIME_THRD (30000 ms) and
        // setting_readIntr is true. A stay of 45000 ms passes; 30000 ms does not.
        boolean showAds = (mSleepTime > TIME_THRD) && isUserInfoConfirm();
        Log.d("Mysdraw", "shouldShowAds "+mSleepTime+"@"+showAds);
        return showAds;
    }

    public long sleepTime(){return mSleepTime;}

    public boolean isInBackground(){
        return appCount == 0;
    }

    private boolean isUserInfoConfirm(){
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        return settings.getBoolean("setting_readIntr", false);
    }

    private long mSleepTime;

    private final int TIME_THRD = 30*1000;
}
