/*
 * Static bridge between the engine and Android services: processMessage takes a numeric command
 * code, an int argument and an optional payload, and routes them to handlers for social login,
 * payment, sharing, the loading dialog, orientation or frame rate. Most of these handlers delegate
 * straight to SocailUtil or IAPUtil. init must run first, because it sets up SocailUtil and
 * creates the wake lock that setWakeLock later acquires and releases. The loading dialog lives in
 * one static field, so showLoading and closeLoading pair up across calls. Other helpers start
 * intents through Cocos2dxActivity.gAppActivity to pick media, play a bundled video, open a mail
 * app or open external apps by URI.
 */
package org.cocos2dx.lib;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velnoria.dongdong.PermisionUtils;
import com.tencent.bugly.beta.Beta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.utils.IAPUtil;
import org.utils.SocailUtil;

public class Cocos2dxExtra {
    private static final String TAG = "Cocos2dxExtra";

    /**
     * Unlike the bit flags below, MEDIA_SINA is zero and cannot be tested by masking, and
     * isInstalled compares MEDIA_TENCENT with == rather than &.
     */
    private static final int MEDIA_TENCENT = 1;
    private static final int MEDIA_SINA = 0;

    /**
     * Single-bit values (2, 4, 8, 16, 32, 64) so several can be OR-ed into one media argument;
     * shareTo tests them with &, so media 2|8 = 10 still takes the WX path.
     */
    public static final int MEDIA_WX = 2;
    public static final int MEDIA_WXTIMELINE = 4;
    public static final int MEDIA_TENCENT_QQZONE = 8;
    public static final int MEDIA_HUAWEI = 16;
    public static final int MEDIA_TYPE_URL = 32;
    public static final int MEDIA_DOUYIN = 64;

    /**
     * Command codes for processMessage. SOCIAL and SOCIAL_SHARE share the value 200: the first
     * selects the dispatcher case, the second is the type inside the SocialObj payload.
     */
    public static final int SOCIAL = 200;
    public static final int SENDEMAIL = 100;
    public static final int CHANGEFRAMERATE = 3000;

    public static final int HUAWEIPEN = 801;

    public static final int ORIENTATION = 1000;
    public static final int ORIENTATION2 = 1001;

    public static final int HUAWEIAUTH = 800;
    public static final int QQAUTH = 700;
    public static final int QQQRCODEAUTH = 701;
    public static final int WXPAY = 2000;
    public static final int ALIPAY = 2004;
    public static final int IAPPAY = 2001;
    public static final int IAPRESTORE = 2003;
    public static final int IAPGETINFO = 2002;

    private static final int SOCIAL_SHARE = 200;
    private static final int SOCIAL_FOLLOW = 201;
    private static final int SOCIAL_CHECK_AUTH = 202;

    private static final int SHARE_PIC = 0x200;
    private static final int SHARE_GIF = 0x400;
    private static final int SHARE_VIDEO = 0x800;

    public static final int LOADING = 400;
    public static final int UPDATE = 300;
    public static final int WXINSTALL = 500;
    public static final int WXAUTH = 600;
    public static final int WXQRCODEAUTH = 601;
    /**
     * Public flag that sendEmail clears when it finishes, on both of its paths.
     */
    public static boolean inProcessing = false;

    /**
     * Non-null only while a loading dialog is showing; showLoading and closeLoading use it as the
     * guard that keeps at most one dialog open.
     */
    private static ProgressDialog dlg;

    /**
     * Stays null until init runs, so setWakeLock needs init to have been called first.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static PowerManager powerManager;

    /**
     * A PARTIAL_WAKE_LOCK keeps the CPU running without holding the screen on, and TAG serves as
     * its debug name. The method always returns 0.
     */
    public static int init(Context context) {
        SocailUtil.init(context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        return 0;
    }

    /**
     * Forwards every activity result to IAPUtil and then to SocailUtil, leaving each to pick out
     * its own request codes.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IAPUtil.onActivityResult(requestCode, resultCode, data);
        SocailUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns 1 only for WXINSTALL when SocailUtil reports the app installed; every other path
     * returns 0, including unknown codes that fall into default. SOCIAL, WXPAY and ALIPAY cast obj
     * to SocialObj, so callers must pass one for those codes.
     */
    public static int processMessage(final int what, final int arg1, final Object obj) {
        Log.d(TAG, "processMessage " + what);
        switch (what) {
            case SOCIAL:
                socialFunctions((SocialObj) obj);
                break;
            case SENDEMAIL:
                sendEmail();
                break;
            case UPDATE:
                Beta.checkUpgrade(true,false);
                break;
            case LOADING:
                // arg1 acts as a boolean: any non-zero value opens the dialog and 0 closes it.
                if (arg1 != 0) {
                    showLoading();
                } else {
                    closeLoading();
                }
                break;
            case WXINSTALL:
                if (SocailUtil.isWXInstalled()) {
                    return 1;
                }
                break;
            case WXAUTH:
                wxAuth();
                break;
            case WXQRCODEAUTH:
                SocailUtil.wxQrcodeAuth();
                break;
            case QQAUTH:
                qqAuth();
                break;
            case QQQRCODEAUTH:
                SocailUtil.qqQrCodeAuth();
                break;
            case HUAWEIAUTH:
                huaweiAuth();
                break;
            case HUAWEIPEN:
                break;
            case WXPAY:
                wxPay(((SocialObj) obj).str);
                break;
            case ALIPAY:
                SocailUtil.alipay(((SocialObj) obj).str);
                break;
            case IAPGETINFO:
                IAPUtil.getProductInfo();
                break;
            case IAPPAY:
                IAPUtil.pay();
                break;
            case IAPRESTORE:
                IAPUtil.requestPurchasedData();
                break;
            case ORIENTATION:
                Cocos2dxActivity.gAppActivity.changedActivityOrientation(arg1);
                break;
            case ORIENTATION2:
                Cocos2dxActivity.gAppActivity.allowOrientation(arg1);
                break;
            case CHANGEFRAMERATE:
                // arg1 > 0 becomes the flag, so 0 or any negative value passes false.
                Cocos2dxGLSurfaceView.getInstance().setFrameRate(arg1 > 0);
                break;
            default:
                break;
        }
        Log.d(TAG, "processMessage end");
        return 0;
    }

    /**
     * Scans the full list from getInstalledPackages(0) for an exact package-name match. A null or
     * empty name and an empty list both give false.
     */
    private static boolean checkAppInstalled(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        List<PackageInfo> info =
                Cocos2dxActivity.gAppActivity.getPackageManager().getInstalledPackages(0);
        if (info == null || info.isEmpty()) {
            return false;
        }
        for (int i = 0; i < info.size(); i++) {
            if (pkgName.equals(info.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when nothing is found or when type is not one of the four handled values. For
     * MEDIA_DOUYIN the result also tells which package was found, checked in a fixed order (1,
     * then 2, then 3), so if several are installed the lowest number wins; jumpDouyin relies on
     * these codes. MEDIA_HUAWEI only compares Build.MANUFACTURER case-insensitively and looks at
     * no installed package.
     */
    public static int isInstalled(int type) {
        Log.d(TAG, "extra isWXInstalled");
        if (MEDIA_WX == type) {
            if (SocailUtil.isWXInstalled()) {
                return 1;
            }
        } else if (MEDIA_HUAWEI == type) {
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                return 1;
            }
        } else if (MEDIA_DOUYIN == type) {
            if (checkAppInstalled("com.ss.android.ugc.aweme")) {
                return 1;
            } else if (checkAppInstalled("com.ss.android.ugc.aweme.lite")) {
                return 2;
            } else if (checkAppInstalled("com.ss.android.ugc.live")) {
                return 3;
            }
        } else if (MEDIA_TENCENT == type) {
            if (SocailUtil.isQQInstalled(Cocos2dxActivity.gAppActivity)) {
                return 1;
            }
        }
        return 0;
    }

    public static void wxAuth() {
        SocailUtil.wxAuth();
    }

    public static void qqAuth() {
        SocailUtil.qqAuth();
    }

    public static void huaweiAuth() {
        SocailUtil.huaweiAuth();
    }

    public static void wxPay(String str) {
        SocailUtil.wxPay(str);
    }

    /**
     * ACTION_SENDTO with a mailto: Uri limits the match to mail apps. resolveActivity is checked
     * first, so startActivity is only reached when some handler resolves; otherwise a short toast
     * is shown. The method always returns 0.
     */
    public static int sendEmail() {
        String address = "support@studio.example";
        // Uri.encode escapes characters such as '@', so the address joins the mailto: scheme as
        // one opaque part.
        address = Uri.encode(address);
        Uri uri = Uri.parse("mailto:" + address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        if (intent.resolveActivity(Cocos2dxActivity.gAppActivity.getPackageManager()) != null) {
            Cocos2dxActivity.gAppActivity.startActivity(intent);
        } else {
            Toast.makeText(Cocos2dxActivity.gAppActivity, "未安装邮件客户端", Toast.LENGTH_SHORT).show();
        }
        inProcessing = false;
        Log.d(TAG, "sendEmail 5");
        return 0;
    }

    /**
     * Routes a SocialObj by its type: SOCIAL_SHARE goes to shareTo, SOCIAL_FOLLOW goes to follow
     * (which returns -1), and any other type, SOCIAL_CHECK_AUTH included, returns 0.
     */
    public static int socialFunctions(SocialObj obj) {
        if (SOCIAL_SHARE == obj.type) {
            return shareTo(obj.media, obj.str, obj.pBytes, obj.pBytes2);
        } else if (SOCIAL_FOLLOW == obj.type) {
            return follow(obj.media, obj.str);
        } else {
            return 0;
        }
    }

    /**
     * Uses the same routing as the SocialObj overload, with the fields passed as separate
     * arguments.
     */
    public static int socialFunctions(int type, int media, String str, byte[] pBytes, byte[] pBytes2) {
        if (SOCIAL_SHARE == type) {
            return shareTo(media, str, pBytes, pBytes2);
        } else if (SOCIAL_FOLLOW == type) {
            return follow(media, str);
        } else {
            return 0;
        }
    }

    /**
     * Any media value with the MEDIA_WX or MEDIA_WXTIMELINE bit set goes to WXshare, and every
     * other value, 0 included, goes to QQShare. For example, media 4 has the timeline bit and goes
     * to WXshare, while media 8 (MEDIA_TENCENT_QQZONE) has neither bit and goes to QQShare.
     */
    protected static int shareTo(final int media, final String str, final byte[] pBytes, final byte[] pBytes2) {
        if ((media & MEDIA_WX) != 0 || (media & MEDIA_WXTIMELINE) != 0) {
            return WXshare(media, str, pBytes, pBytes2);
        } else {
            return QQShare(media, str, pBytes, pBytes2);
        }
    }

    protected static int follow(final int media, final String str) {
        return -1;
    }

    /**
     * Reads the whole stream in 8192-char chunks into a StringWriter. The loop stops at the first
     * non-positive count, which is -1 at end of stream. An unknown encoding name throws
     * UnsupportedEncodingException from the InputStreamReader constructor, and the finally block
     * still closes the stream in that case.
     */
    public static String getStreamAsString(InputStream stream, String encoding)
            throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(stream, encoding), 8192);
            StringWriter result = new StringWriter();
            char[] buffer = new char[8192];
            for (int l = 0; (l = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, l);
            }
            return result.toString();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    protected static int WXshare(final int media, final String str, final byte[] pBytes, final byte[] pBytes2) {
        return SocailUtil.WXshare(media, str, pBytes, pBytes2);
    }

    protected static int QQShare(final int media, final String str, final byte[] pBytes, final byte[] pBytes2) {
        return SocailUtil.QQShare(media, str, pBytes, pBytes2);
    }

    protected static int checkAuth(final int media, final int snsType, final String str, final byte[] pBytes) {
        return 0;
    }

    /**
     * true acquires with no timeout, so the lock stays held until a later false call. false
     * releases only when the lock is held, so extra false calls do nothing. The lock is reference
     * counted by default, so two true calls need two false calls.
     */
    public static void setWakeLock(boolean isLock) {
        Log.d(TAG, "setWakeLock " + isLock);
        if (isLock) {
            wakeLock.acquire();
        } else {
            if (wakeLock.isHeld())
                wakeLock.release();
        }
    }

    /**
     * Returns null when the WifiManager or its connection info is unavailable, and otherwise
     * whatever getMacAddress reports. It takes the Wi-Fi service from the application context
     * rather than the activity.
     */
    public static String getWIFIMAC() {
        Log.d(TAG, "getWIFIMAC");
        String result = null;

        WifiManager wm = (WifiManager) Cocos2dxHelper.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Log.d(TAG, "getWIFIMAC3" + wm);
        WifiInfo wi = null;
        if (wm != null) {
            wi = wm.getConnectionInfo();
            Log.d(TAG, "getWIFIMAC " + wi);

            if (wi != null) {
                result = wi.getMacAddress();
            }
        }
        Log.d(TAG, "getWIFIMAC end");
        return result;
    }

    /**
     * Does nothing while a dialog is already open, so repeated LOADING calls with non-zero arg1
     * never stack dialogs. setCancelable(false) stops the back key from dismissing it, which
     * leaves closeLoading as the way to remove it.
     */
    public static void showLoading() {
        if (null == dlg) {
            dlg = new ProgressDialog(Cocos2dxActivity.gAppActivity);
            dlg.setCancelable(false);
            dlg.setMessage("请稍后");
            dlg.show();
        }
    }

    /**
     * cancel dismisses the dialog, and clearing dlg lets the next showLoading build a fresh one.
     * The method does nothing when no dialog is open.
     */
    public static void closeLoading() {
        if (null != dlg) {
            dlg.cancel();
            dlg = null;
        }
    }

    /**
     * Only writes a debug log line; no event is recorded.
     */
    public static void trackEventBegin(String used_energy, String string) {
        Log.d(TAG, "Java trackEventBegin");
    }

    public static void trackEventEnd(String used_energy, String string) {
        Log.d(TAG, "Java trackEventEnd");
    }

    /**
     * Starts a picker chosen by type and returns before any result. The chosen item comes back
     * through the activity's result callback under these request codes: 0 image (99), 1 camera
     * (98), 2 video (100), 3 and 4 two custom MIME types (121, 122), 5 audio (100). Any other type
     * value starts nothing. If external storage is not mounted, a toast is shown instead, and a
     * missing picker app is caught and ignored.
     */
    public static void getPhotoByType(int type) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {

                if (type == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    Cocos2dxActivity.gAppActivity.startActivityForResult(intent, 99);
                } else if (1 == type) {//相机
                    // Without camera permission this only asks for it and starts nothing, so the
                    // caller has to call again once permission is granted.
                    if (PermisionUtils.hasCameraPermissions(Cocos2dxActivity.gAppActivity)) {
                        // The camera app writes into tmp.jpg in the cache path through a
                        // FileProvider content Uri, so each capture overwrites the same file.
                        File out = new File(Cocos2dxHelper.getCocos2dxCachePath() + "/tmp.jpg");
                        Uri outUri = FileProvider.getUriForFile(
                                Cocos2dxActivity.gAppActivity, "com.velnoria.dongdong.fileprovider", out);
                        Log.d(TAG, outUri.toString());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                        Cocos2dxActivity.gAppActivity.startActivityForResult(intent, 98);
                    } else {
                        PermisionUtils.verifyCameraPermissions(Cocos2dxActivity.gAppActivity);
                    }
                } else if (2 == type) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    Cocos2dxActivity.gAppActivity.startActivityForResult(intent, 100);
                } else if (3 == type) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/abr");
                    Cocos2dxActivity.gAppActivity.startActivityForResult(intent, 121);
                } else if (4 == type) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/ddf");
                    Cocos2dxActivity.gAppActivity.startActivityForResult(intent, 122);
                } else if (5 == type) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    Cocos2dxActivity.gAppActivity.startActivityForResult(intent, 100);
                }
            } catch (ActivityNotFoundException anf) {

            }
        } else {
            Toast.makeText(Cocos2dxActivity.gAppActivity, "No Memeory Card!",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void playVideo(String str) {
        Log.d(TAG, "playVideo");
        // The str argument is ignored; the file is always the fixed one under the writable path,
        // handed to the player as a content Uri of the app's FileProvider.
        Uri uri = FileProvider.getUriForFile(Cocos2dxActivity.gAppActivity, "com.velnoria.dongdong.fileprovider",
                new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/sys/welcome.mp4"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Cocos2dxActivity.gAppActivity.startActivity(intent);
    }

    /**
     * Picks the profile URI form from isInstalled's package code. Codes 2 and 3 get their own
     * forms, while 1 and 0 both use the last form, so the intent is tried even when no package was
     * found. A failed start is caught and ignored.
     */
    public static void jumpDouyin() {
        int type = isInstalled(MEDIA_DOUYIN);
        String uId = "55892857205";
        String url = "";
        if (2 == type) {
            url = "snssdk1112://user/profile/" + uId;
        } else if (3 == type) {
            url = "snssdk1112://profile?id=" + uId;
        } else {
            url = "snssdk1128://user/profile/" + uId;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Cocos2dxActivity.gAppActivity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Appends path to the primary external-storage document prefix and passes the result as
     * EXTRA_INITIAL_URI, so the system picker starts at that location. It is started without a
     * request code, so the user's choice never comes back here.
     */
    public static void jumpFile(String path) {
        String strFilePath = "content://com.android.externalstorage.documents/document/primary:" + path;
        Uri selectedUri = Uri.parse(strFilePath);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, selectedUri);
        Cocos2dxActivity.gAppActivity.startActivity(intent);
    }

    /**
     * task indexes qqGroupIds and must be 0 or 1. The selected key is appended to a query string
     * that is already URL-encoded inside the app URI, and a failed start is caught and ignored.
     */
    public static void joinQQGroup(int task) {
        String[] qqGroupIds = {"z2pC6fFxlG6X7xsXR0VHvBfbHe6CO7XV", "_AdnDh2fbz_XeYmcy3KJumIfuqODza8g"};
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqGroupIds[task]));
        try {
            Cocos2dxActivity.gAppActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Payload for the SOCIAL, WXPAY and ALIPAY commands. type picks share or follow in
     * socialFunctions, media carries MEDIA_* bits, and str, pBytes and pBytes2 pass through to
     * shareTo; the payment commands read only str.
     */
    public static class SocialObj {
        public int type;
        public int media;
        public String str;
        public byte[] pBytes;
        public byte[] pBytes2;

        public SocialObj(int t, int m, String s, byte[] p, byte[] p1) {
            type = t;
            media = m;
            str = s;
            pBytes = p;
            pBytes2 = p1;
        }

    }

    /**
     * Holds a recipient, subject and body, each set once by the constructor.
     */
    public static class EmailObj {

        public EmailObj(String t, String s, String p) {
            to = t;
            subject = s;
            body = p;
        }

        public String to;
        public String subject;
        public String body;
    }

}
