/*
 * Stand-in for the GDT ad SDK's entry point (the SDK is served by no registry): the SDK starts once an
 * app id was given, and rewarded videos load only after it started.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String appId;
    private static boolean started;

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onStartFailed(new IllegalStateException("initWithoutStart was not called"));
            return;
        }
        started = true;
        listener.onStartSuccess();
    }

    public static boolean isStarted() {
        return started;
    }
}
