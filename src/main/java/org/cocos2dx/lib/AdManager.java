/*
 * Bridges native game code and Android platform actions. Native code calls AdActions with a
 * numeric type; the call is moved onto the UI thread and AdActionsInt dispatches it to the
 * store-rating page, a market-availability check, or the subscriptions page. Results go back
 * through AdnotifyInt, which posts to the GL thread before calling the native AdNotify, so the
 * callback runs on the rendering thread. Every helper uses Cocos2dxActivity.gAppActivity.
 * showLoading and closeLoading share one static ProgressDialog.
 */
package org.cocos2dx.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class AdManager {
    private static boolean isAdInitedSuccessed = false;
    /**
     * Holds the single loading dialog; null means none is showing, which keeps showLoading from
     * stacking dialogs.
     */
    private static ProgressDialog dlg = null;
    private static final String TAG = "AdManager";

    /**
     * Type codes shared with native code; AdActionsInt handles only 0, 2, 20, 21 and 22, and any
     * other code falls to default and does nothing.
     */
    private static final int AD_TYPE_OFFER_WALL = 0;
    private static final int AD_TYPE_BANNER = 1;
    private static final int AD_TYPE_INSERT = 2;
    private static final int AD_TYPE_CHECK_POINT = 10;
    private static final int AD_TYPE_CONSUME_POINT = 11;
    private static final int AD_TYPE_EVALUATE = 20;
    private static final int AD_TYPE_SUPPORT_EVALUATE = 21;
    private static final int AD_TYPE_CANCEL_SUB = 22;
    private static final int AD_TYPE_MM_PURCHASE = 100;

    public static void initAdManager() {
        try {
            isAdInitedSuccessed = true;
        } catch (Exception e) {
            isAdInitedSuccessed = false;
        }
    }

    public static void deinit() {
    }



    private static void gotoEvaluate() {
        try {
            String packageName = Cocos2dxActivity.gAppActivity.getPackageName();
            Uri uri;
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                uri = Uri.parse("appmarket://details?id=" + packageName);
            } else {
                uri = Uri.parse("market://details?id=" + packageName);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the store open as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Cocos2dxActivity.gAppActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(Cocos2dxActivity.gAppActivity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private static void isSupportEvaluate() {
        try {
            // 判断是否安装了应用市场
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + Cocos2dxActivity.gAppActivity.getPackageName()));
            List<ResolveInfo> list = Cocos2dxActivity.gAppActivity.getPackageManager().queryIntentActivities(intent, 0);
            AdnotifyInt(AD_TYPE_SUPPORT_EVALUATE, 0, list.size(), 0);
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Opens the subscriptions page in whatever handles the https URL; it has no try block, so
     * exceptions reach the catch around the call in AdActionsInt.
     */
    private static void gotoPlaySub() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        Cocos2dxActivity.gAppActivity.startActivity(intent);
    }

    /**
     * Toasts are shown through runOnUiThread, so this can be called from any thread.
     */
    private static void showToast(final String content) {
        Cocos2dxActivity.gAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Cocos2dxActivity.gAppActivity, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reached on the UI thread through AdActions; no case reads data.
     */
    private static void AdActionsInt(final int type, final int data) {
        switch (type) {
            case AD_TYPE_OFFER_WALL: {
                try {
                    Locale.getDefault().getLanguage().equals("zh");
                } catch (Exception e) {
                    //nothing
                }

            }
            break;
            case AD_TYPE_EVALUATE: {
                try {
                    gotoEvaluate();
                } catch (Exception e) {
                    // nothinng
                }
            }
            break;
            case AD_TYPE_INSERT: {
                try {
                    Log.d(TAG, "AD_TYPE_INSERT");
                } catch (Exception e) {
                    //nothing
                }
            }
            break;

            case AD_TYPE_SUPPORT_EVALUATE: {
                try {
                    isSupportEvaluate();
                } catch (Exception e) {
                    // nothinng
                }
            }
            break;
            case AD_TYPE_CANCEL_SUB: {
                try {
                    gotoPlaySub();
                } catch (Exception e) {
                    // nothinng
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Entry point for native code; it logs type and data, then defers the dispatch to the UI
     * thread, where activities are started and toasts shown.
     */
    public static void AdActions(final int type, final int data) {
        Log.d(TAG, "a " + type + " " + data);
        Cocos2dxActivity.gAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdActionsInt(type, data);
            }
        });
    }

    /**
     * Posts the callback to the GL thread, so native AdNotify runs on the engine's thread; the
     * parameters are final so the Runnable can capture them.
     */
    public static void AdnotifyInt(final int type, final int result, final int arg1, final int arg2) {
        Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdNotify(type, result, arg1, arg2);
            }
        });
    }

    /**
     * Implemented in native code; carries the type, a result and two integer payloads.
     */
    public static native void AdNotify(int type, int result, int arg1, int arg2);

    /**
     * Creates and shows a non-cancelable dialog only when none is active, so repeated calls do
     * nothing.
     */
    static void showLoading() {
        if (dlg == null) {
            dlg = new ProgressDialog(Cocos2dxActivity.gAppActivity);
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    /**
     * Cancels and clears the dialog so the next showLoading builds a new one; does nothing when no
     * dialog is showing.
     */
    public static void closeLoading() {
        if (dlg != null) {
            dlg.cancel();
            dlg = null;
        }
    }

    /**
     * Reads the signing certificates of a fixed package; any failure, such as that package not
     * being installed, is swallowed.
     */
    private static void checkSign() {
        try {
            PackageInfo pi = Cocos2dxActivity.gAppActivity.getPackageManager().getPackageInfo("com.mythlj.snakesally", PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            signatures[0].toString();
        } catch (Exception e) {
            // nothing
        }
    }

}
