/*
 * Connects the Cocos2d-x game to the WeChat, QQ and Alipay SDKs for login, sharing and payment.
 * init must run before any call that uses the static wxApi or tencent it creates. Login and
 * payment results reach native code on the GL thread through Cocos2dxHelper.naiveWxAuthCallback,
 * which carries auth payloads, payment status words and short error markers alike, while QR images
 * go through photoCallback. QQ login and share listeners sit in static fields so onActivityResult
 * can hand returned Intents to them. The WeChat QR flow caches its decoded bitmap so a repeat
 * request resends it until a scan or finish clears it.
 */
package org.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxExtra;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SocailUtil {
    /**
     * Both SDK handles are assigned only in init and stay null before it, so any method
     * dereferencing them would throw a NullPointerException if called first.
     */
    private static Tencent tencent;
    private static IWXAPI wxApi;
    private static String WX_APP_ID = "YOUR_WX_APP_ID";
    private static String TAG = "SocailUtil";
    /**
     * Last QR image decoded by the WeChat QR flow. It is set in onAuthGotQrcode and cleared on
     * scan or finish, so a non-null value makes the next wxQrcodeAuth resend these pixels instead
     * of starting a new auth.
     */
    private static Bitmap bitmap = null;
    public static void init(Context c) {
        wxApi = WXAPIFactory.createWXAPI(c, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", c,"com.velnoria.dongdong.fileprovider");
    }

    public static boolean isWXInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public static boolean isQQInstalled(Context c) {
        return tencent.isQQInstalled(c);
    }

    /**
     * No callback is registered here; sendReq only hands the OAuth request to WeChat, and state is
     * a fixed string that comes back with the response.
     */
    public static void wxAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "animcreate";
        wxApi.sendReq(req);
    }

    /**
     * Login listener shared by both QQ login paths. qqAuth creates it once and reuses it, while
     * qqQrCodeAuth replaces it on every call; onActivityResult forwards login results to whichever
     * is current.
     */
    private static IUiListener listener = null;
    /**
     * Replaced by each QQShare call, so share results from onActivityResult go to the latest
     * share's listener.
     */
    private static IUiListener shareListener = null;
    public static void qqAuth() {
        // Marks permission as granted in the QQ SDK before the login call below.
        Tencent.setIsPermissionGranted(true);
        if (listener == null) {
            listener = new DefaultUiListener() {
                @Override
                public void onComplete(Object o) {
                    // The SDK's JSONObject is forwarded as its text. The local is captured by the
                    // Runnable, which is why it must stay effectively final.
                    JSONObject result = (JSONObject) o;
                    Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.naiveWxAuthCallback(result.toString());
                        }
                    });
                }

                @Override
                public void onError(UiError uiError) {
                    // Failure shows a toast and sends "e", and cancel sends an empty string.
                    // Native code tells these apart from a success payload, which is JSON text,
                    // using the same callback.
                    Toast.makeText(Cocos2dxActivity.gAppActivity, "QQ登陆失败！", Toast.LENGTH_SHORT).show();
                    Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.naiveWxAuthCallback("e");
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.naiveWxAuthCallback("");
                        }
                    });
                }

                @Override
                public void onWarning(int i) {
                    // Only warning -19 is acted on, and only by logging.
                    if (i == -19) {
                        Log.d(TAG, "onWarning: 请授权手Q访问分享的文件的读取权限!");
                    }
                }
            };
        }
        tencent.login(Cocos2dxActivity.gAppActivity, "get_simple_userinfo", listener);
    }

    /**
     * Copies the server-built order JSON into a PayReq and sends it to WeChat. A missing key
     * throws at that line and is ignored, leaving it and every later field unset. Only prepayId is
     * checked before sending.
     */
    public static void wxPay(String jsonPayInfo) {
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(jsonPayInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException ignored) {
        }
        // For example, JSON lacking "appid" throws before prepayId is read, so the toast shows and
        // nothing is sent.
        if (req.prepayId == null || "".equals(req.prepayId)) {
            Toast.makeText(Cocos2dxActivity.gAppActivity, "订单错误，请联系客服！", Toast.LENGTH_SHORT).show();
        } else {
            wxApi.sendReq(req);
        }
    }

    /**
     * Builds a WeChat message from type bit flags. It returns 0 when sendReq reports true, -1 when
     * it reports false, and -2 when it throws. Without MEDIA_TYPE_URL, newgif holds GIF bytes sent
     * as an emoji; with it, newgif holds a URL encoded as bytes.
     */
    public static int WXshare(final int type,final String str,final byte[] newgif, final byte[] thumb) {
        final WXMediaMessage msg = new WXMediaMessage();
        msg.title = str;
        msg.description = str;
        // Tested first, so a clear MEDIA_TYPE_URL bit always means an emoji share, even when
        // MEDIA_WXTIMELINE is set; newgif must be non-null here.
        if ((type & Cocos2dxExtra.MEDIA_TYPE_URL) == 0) {
            Log.d(TAG, "WXshare GIF");
            WXEmojiObject emoji = new WXEmojiObject();
            Log.d(TAG, "gif length " + newgif.length);
            emoji.emojiData = newgif;
            msg.mediaObject = emoji;
            AssetManager am = Cocos2dxActivity.gAppActivity.getResources().getAssets();
            try {
                // A non-empty caller thumbnail is used as is; otherwise the whole thumb.png asset
                // is read into memory.
                if (thumb != null && thumb.length > 0) {
                    Log.d(TAG, "shortcut length " + thumb.length);
                    msg.thumbData = thumb;
                } else {
                    InputStream in1 = am.open("thumb.png");
                    byte[] buffer = new byte[in1.available()];
                    in1.read(buffer);
                    msg.thumbData = buffer;
                    in1.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ((type & Cocos2dxExtra.MEDIA_WXTIMELINE) != 0 || (type & Cocos2dxExtra.MEDIA_TYPE_URL) != 0) {
            // Bytes are decoded with the platform default charset.
            String web_url = new String(newgif);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = web_url;
            Log.d(TAG, "TIMELINE " + web_url);
            msg.mediaObject = webpage;
            msg.thumbData = thumb;
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Millisecond time gives each request a transaction id that differs between calls in
        // different milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // MEDIA_WX selects a chat session; any type without it, for example only MEDIA_WXTIMELINE,
        // goes to the timeline.
        if ((type & Cocos2dxExtra.MEDIA_WX) != 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        Log.d(TAG, "req type " + req.scene);
        boolean ret = false;
        try {
            ret = wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        Log.d(TAG, "WXshare end " + ret);
        return ret ? 0 : -1;
    }

    /**
     * Shares to Qzone or QQ and always returns 0. The outcome is only shown as a toast by a
     * listener also stored in shareListener for onActivityResult.
     */
    public static int QQShare(int type, String title, byte[] gif,byte[] thumb) {
        String  newgif = "";
        String  thumb_n = "";

        try {
            // gif and thumb carry text, either a URL or a local path, read as UTF-8. The round
            // trip through GBK keeps characters GBK can encode and replaces the rest with '?'.
            newgif = new String(gif,"utf-8");
            byte bs[] = newgif.getBytes("gbk");
            newgif = new String(bs,"gbk");
            // thumb may be null, leaving thumb_n empty. gif may not be null, since it is decoded
            // and its length logged unconditionally.
            if (thumb != null) {
                thumb_n = new String(thumb,"utf-8");
                bs = thumb_n.getBytes("gbk");
                thumb_n = new String(bs,"gbk");
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        Log.d(TAG, "QQShare " + type + ";" + title + ";" + gif.length + ";" + newgif);
        final DefaultUiListener listener = new DefaultUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(Cocos2dxActivity.gAppActivity, "分享成功！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(Cocos2dxActivity.gAppActivity, "分享失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {}

            @Override
            public void onWarning(int i) {
                if (i == -19) {
                    Log.d(TAG, "onWarning: 请授权手Q访问分享的文件的读取权限!");
                }
            }
        };
        shareListener = listener;
        final Bundle params = new Bundle();
        // The Qzone bit wins over MEDIA_TYPE_URL. Qzone takes imageUrl as a string list, while the
        // QQ URL share below takes one string.
        if ((type & Cocos2dxExtra.MEDIA_TENCENT_QQZONE) != 0) {
            final ArrayList<String> shareImgs = new ArrayList<>();
            shareImgs.add(thumb_n);
            params.putStringArrayList("imageUrl", shareImgs);
            params.putString("targetUrl", newgif);
            params.putString("appName","咚动");
            params.putString("title", title);
            params.putInt("req_type", 1);
            tencent.shareToQzone(Cocos2dxActivity.gAppActivity, params, listener);
        } else if ((type & Cocos2dxExtra.MEDIA_TYPE_URL) != 0) {
            params.putString("targetUrl", newgif);
            params.putString("appName", "咚动");
            params.putString("title", title);
            params.putInt("req_type", 1);
            params.putString("imageUrl", thumb_n);
            tencent.shareToQQ(Cocos2dxActivity.gAppActivity, params, listener);
        } else {
            // With neither flag set, newgif is passed as a local image path rather than a target
            // URL.
            params.putString("imageLocalUrl", newgif);
            params.putString("appName","咚动");
            params.putString("title", title);
            params.putInt("req_type", 5);
            tencent.shareToQQ(Cocos2dxActivity.gAppActivity, params, listener);
        }
        return 0;
    }

    /**
     * payV2 blocks until the payment ends, so it runs on a new thread. Its result is reduced to
     * one status word, which is posted back to the GL thread.
     */
    public static void alipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Cocos2dxActivity.gAppActivity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                final String rst;
                if (result != null) {
                    String rstcode = "";
                    // Every key is scanned so a differently cased resultStatus key is still found;
                    // if several match, the last one wins.
                    for(String name: result.keySet()){
                        if (name.compareToIgnoreCase("resultStatus") == 0) {
                            rstcode = result.get(name);
                        }
                    }
                    // For example, resultStatus "9000" yields SUCCESS and "6001" yields CANCEL.
                    // Any other value, including a missing key that leaves rstcode empty, yields
                    // FAIL.
                    if (rstcode.compareToIgnoreCase("9000") == 0) {
                        rst = "SUCCESS";
                    } else if (rstcode.compareToIgnoreCase("6001") == 0) {
                        rst = "CANCEL";
                    } else {
                        rst = "FAIL";
                    }
                } else  {
                    rst = "FAIL";
                }
                Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.naiveWxAuthCallback(rst);
                    }
                });
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Hands activity results to the QQ SDK. Codes 11101 and 10102 go to the login listener, 10103
     * and 10104 go to the latest share listener, and other codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 11101
                ||requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,intent,listener);
            Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        } else if (requestCode == 10103
                || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode,resultCode,intent,shareListener);
        }
    }
    
    /**
     * Unlike qqAuth, this always installs a fresh listener with the same callbacks, then logs in
     * with a parameter map that requests QR-code login.
     */
    public static void qqQrCodeAuth() {
        listener = new DefaultUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject result = (JSONObject) o;
                Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.naiveWxAuthCallback(result.toString());
                    }
                });
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(Cocos2dxActivity.gAppActivity, "QQ登陆失败！", Toast.LENGTH_SHORT).show();
                Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.naiveWxAuthCallback("e");
                    }
                });
            }

            @Override
            public void onCancel() {
                Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.naiveWxAuthCallback("");
                    }
                });
            }

            @Override
            public void onWarning(int i) {
                if (i == -19) {
                    Log.d(TAG, "onWarning: 请授权手Q访问分享的文件的读取权限!");
                }
            }
        };
        Tencent.setIsPermissionGranted(true);

        // The force-QR flag is written into the activity's own launch Intent, not into params.
        Cocos2dxActivity.gAppActivity.getIntent().putExtra("KEY_FORCE_QR_LOGIN", true);
        HashMap<String,Object> params = new HashMap<>();

        // Only the sensor-landscape request sets the restore key; other landscape modes leave it
        // out.
        if (Cocos2dxActivity.gAppActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            params.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        params.put(Constants.KEY_SCOPE, "all");
        params.put(Constants.KEY_QRCODE, true);
        params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        params.put("key_callback_type", 0);
        tencent.login(Cocos2dxActivity.gAppActivity, listener, params);
    }

    /**
     * Runs the flow on a new thread, because wxQrcodeAuthInt waits on HttpUtils.get results before
     * it can continue.
     */
    public static void wxQrcodeAuth() {
        new Thread(()->{
            wxQrcodeAuthInt();
        }).start();
    }
    /**
     * With a cached QR bitmap, this resends its pixels and returns without a new auth. Otherwise
     * it trades app credentials for an access token and then an SDK ticket, signs the request, and
     * starts DiffDevOAuth. Its listener later delivers the QR image and the auth result.
     */
    static void wxQrcodeAuthInt() {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int[] pixels = new int[w * h];
            // Copies the whole bitmap into one array, w ints per row.
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // ARGB -> ABGR for the native side
            for(int i = 0; i < h; i++)
            {
                for(int j = 0; j < w; j++)
                {
                    int pix = pixels[i*w+j];

                    int a = (pix>>>24) & 0x0ff;
                    int r = (pix>>16) & 0x0ff;
                    int g = (pix>>8) & 0x0ff;
                    int b = pix & 0x0ff;

                    // Shifting alpha with >>> and masking every channel with 0xff keeps sign bits
                    // out. Red moves to the low byte and blue to bits 16–23, so 0xFF112233 becomes
                    // 0xFF332211.
                    pixels[i*w+j] = (a<<24) | r | (g << 8) | (b << 16);
                }
            }
            Cocos2dxActivity.gAppActivity.runOnGLThread(()->{
                Log.d(TAG, "photoCallback " + w+" "+h);
                Cocos2dxHelper.photoCallback(pixels,w,h);
            });
            return;
        }
        IDiffDevOAuth api = DiffDevOAuthFactory.getDiffDevOAuth();
        OAuthListener listener = new OAuthListener() {

            @Override
            public void onAuthGotQrcode(String qrcodeurl, byte[] imageData) {
                Log.e(TAG, "onAuthGotQrcode: ");
                // The image is cached here so a repeat wxQrcodeAuth can resend it without another
                // token and ticket round trip.
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, new BitmapFactory.Options());
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                // ARGB -> ABGR for the native side
                for(int i = 0; i < h; i++)
                {
                    for(int j = 0; j < w; j++)
                    {
                        int pix = pixels[i*w+j];

                        int a = (pix>>>24) & 0x0ff;
                        int r = (pix>>16) & 0x0ff;
                        int g = (pix>>8) & 0x0ff;
                        int b = pix & 0x0ff;

                        // Same red/blue swap as the cached path above.
                        pixels[i*w+j] = (a<<24) | r | (g << 8) | (b << 16);
                    }
                }
                Cocos2dxActivity.gAppActivity.runOnGLThread(()->{
                    Log.d(TAG, "photoCallback " + w+" "+h);
                    Cocos2dxHelper.photoCallback(pixels,w,h);
                });
            }

            @Override
            public void onQrcodeScanned() {
                // Scanning clears the cache, so the next request starts a fresh QR.
                bitmap = null;
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                Log.e(TAG, "onAuthFinish: ");
                bitmap = null;
                // Success sends the auth code. A timeout only shows a toast and sends nothing to
                // native code. A network error sends "c", the same marker the catch below uses,
                // and other codes send nothing.
                if (OAuthErrCode.WechatAuth_Err_OK == errCode)	{
                    Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.naiveWxAuthCallback(authCode);
                        }
                    });
                } else if (OAuthErrCode.WechatAuth_Err_Timeout == errCode) {
                    Toast.makeText(Cocos2dxActivity.gAppActivity, "二维码已过期，请点击刷新！", Toast.LENGTH_SHORT).show();
                } else if (OAuthErrCode.WechatAuth_Err_NetworkErr == errCode) {
                    Cocos2dxActivity.gAppActivity.runOnGLThread(() -> Cocos2dxHelper.naiveWxAuthCallback("c"));
                }
            }
        };

        StringBuilder queryURL = new StringBuilder();
        String scopeStr = "snsapi_userinfo";
        String timeStamp, signature;

        try {
            queryURL.append("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=");
            queryURL.append(WX_APP_ID);
            queryURL.append("&secret=YOUR_WX_APP_SECRET");
            String url = queryURL.toString();
            String response = HttpUtils.get(url);

            // Clearing the builder lets it be reused for the ticket URL, which embeds the token
            // from the first response.
            queryURL.setLength(0);
            queryURL.append("https://");
            queryURL.append("api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=");
            // getString throws JSONException when the key is absent, as in an error response, and
            // control lands in the catch that sends "c".
            String access_token = new JSONObject(response).getString("access_token");
            queryURL.append(access_token);
            queryURL.append("&type=2");
            url = queryURL.toString();
            response = HttpUtils.get(url);

            String ticket = new JSONObject(response).getString("ticket");  //微信令牌

            StringBuilder randomBuilder = new StringBuilder();
            SecureRandom secureRandom = new SecureRandom();
            // Eight SecureRandom decimal digits form the nonce, for example "40718235".
            for(int i = 0; i < 8; i++) {
                int randomInt = secureRandom.nextInt(10);
                randomBuilder.append(randomInt);
            }
            String nonceStr = randomBuilder.toString();          //8位随机字符串
            // Keeping the first 10 of the 13 millisecond digits equals dividing by 1000, giving
            // whole seconds.
            timeStamp = Long.toString(System.currentTimeMillis()).substring(0,10);    //10位时间戳
            // The signed text lists appid, noncestr, sdk_ticket and timestamp in that order. The
            // same nonce and timestamp are passed to auth, so they match what was signed.
            String string1 = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s",WX_APP_ID,nonceStr,ticket,timeStamp);
            signature = EncryptUtils.sha1(string1);              //微信sha1加密签名数据
            Log.e(TAG, "二维码验证方式"+signature);
            api.auth(WX_APP_ID, scopeStr, nonceStr, timeStamp, signature, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the token, ticket or signing steps reports "c" on the GL thread.
            Cocos2dxActivity.gAppActivity.runOnGLThread(() -> Cocos2dxHelper.naiveWxAuthCallback("c"));
        }
    }

    /**
     * Performs no action and triggers no callback.
     */
    public static void huaweiAuth() {
    }
}
