package org.cocos2dx.lib;

import android.content.Context;

import org.utils.ApkSignUtil;

/**
 * The app's paths and context for the engine, and the engine's entry points that Java calls.
 */
public class Cocos2dxHelper {
    private static Context sContext;

    public static void init(Context context) {
        // Every getter below dereferences this context, so init must run before the first path is
        // asked for.
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getCocos2dxWritablePath() {
        return sContext.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxCachePath() {
        return sContext.getCacheDir().getAbsolutePath();
    }

    /**
     * Hands the package's signature to the engine, which decides what to do with it.
     */
    public static void checkSign(Context context) {
        nativeCheckSign(ApkSignUtil.getSignature(context));
    }

    /**
     * These are implemented in the engine's native library. Names and signatures must match the
     * native side exactly; a mismatch shows up as an UnsatisfiedLinkError on the first call.
     */
    private static native void nativeCheckSign(String signature);

    public static native void nativeNotifyAdsReward(int result, int state);

    public static native void naiveWxAuthCallback(String code);

    public static native void photoCallback(int[] pixels, int width, int height);

    public static native void socialNotify(int type, int ret);

    public static native void msgCb(String key, String value);

    public static native void notifyIntent(String json);
}
