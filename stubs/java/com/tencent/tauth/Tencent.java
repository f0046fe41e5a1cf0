/*
 * Stand-in for the QQ Connect SDK's entry point (the SDK is served by no registry), a plain sign-in and
 * share stand-in. Login and share go out to QQ as intents for a result; QQ's answer comes back through
 * onActivityResultData: a cancelled result, an error code with its message, or the response JSON.
 * A local image to share goes to QQ as a content Uri of the app's FileProvider.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_PREFIX = "com.tencent.mobileqq.opensdk.";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QRCODE_LOGIN = 10102;
    public static final int REQUEST_SHARE = 10103;

    private static boolean permissionGranted;
    private final String appId;
    private final String authorities;

    private Tencent(String appId, String authorities) {
        this.appId = appId;
        this.authorities = authorities;
    }

    /**
     * The context argument is ignored in this stub, while the real SDK keeps the application
     * context.
     */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, authorities);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.KEY_SCOPE, scope);
        return login(activity, listener, params);
    }

    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "privacy permission not granted", null));
            return -1;
        }
        Intent intent = request("login");
        for (Map.Entry<String, Object> e : params.entrySet()) {
            intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
        }
        boolean qrcode = Boolean.TRUE.equals(params.get(Constants.KEY_QRCODE));
        activity.startActivityForResult(intent, qrcode ? REQUEST_QRCODE_LOGIN : REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, request("shareToQQ"), params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, request("shareToQzone"), params, listener);
    }

    private void share(Activity activity, Intent intent, Bundle params, IUiListener listener) {
        String local = params.getString("imageLocalUrl");
        if (local != null) {
            try {
                intent.setData(FileProvider.getUriForFile(activity, authorities, new File(local)));
            } catch (IllegalArgumentException e) {
                listener.onError(new UiError(-6, e.getMessage(), local));
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(intent.putExtras(params), REQUEST_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra(KEY_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, 0), data.getStringExtra(KEY_ERROR_MSG), null));
        } else {
            try {
                listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra(KEY_RESPONSE))));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", data.getStringExtra(KEY_RESPONSE)));
            }
        }
        return true;
    }

    private Intent request(String action) {
        return new Intent(ACTION_PREFIX + action).setPackage(QQ_PACKAGE).putExtra("appid", appId);
    }
}
