/*
 * Robolectric tests that drive the engine's bridge calls, mostly through
 * Cocos2dxExtra.processMessage and socialFunctions, and check which intent each one starts or
 * which call reaches the engine. They cover WeChat and QQ sharing and login, installed-app checks,
 * payment, rewarded ads, store and outside links, support mail, update checks and device calls
 * such as loading, wake lock, Wi-Fi address and frame rate. sentTo reads the last started intent
 * and asserts its target package; handles makes the package manager resolve an intent to a dummy
 * app so calls that need a handler go ahead.
 */
package com.velnoria.dongdong;

import static com.velnoria.dongdong.Phone.app;
import static com.velnoria.dongdong.Phone.engine;
import static com.velnoria.dongdong.Phone.got;
import static com.velnoria.dongdong.Phone.started;
import static org.cocos2dx.lib.Cocos2dxExtra.isInstalled;
import static org.cocos2dx.lib.Cocos2dxExtra.processMessage;
import static org.cocos2dx.lib.Cocos2dxExtra.socialFunctions;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.DocumentsContract;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.AdManager;
import org.cocos2dx.lib.Cocos2dxExtra;
import org.cocos2dx.lib.Cocos2dxExtra.SocialObj;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.utils.HttpUtils;
import org.utils.SocailUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    /**
     * Six bytes passed as picture data; the WeChat thumbnail assertion shows the bundled thumb.png
     * is sent instead.
     */
    static final byte[] GIF = "GIF89a".getBytes();

    static Intent sentTo(String packageName) {
        Intent intent = started();
        // Explicit intents are checked by their component's package, others by the package set on
        // the intent.
        assertEquals(packageName, intent.getComponent() == null ? intent.getPackage() : intent.getComponent().getPackageName());
        return intent;
    }

    /** An installed app that handles the intent. */
    static void handles(Intent intent) {
        // A ResolveInfo needs an ActivityInfo with package and class name to be returned by
        // queries for the intent.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.handler";
        app.activityInfo.name = "Handler";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void sharesToWeChatSessionAndTimeline() throws Exception {
        Phone.launch();
        // -1 while WeChat is missing, 0 once it is installed.
        assertEquals(-1, socialFunctions(200, Cocos2dxExtra.MEDIA_WX, "hi", GIF, null));
        Phone.installWeChat();
        assertEquals(0, socialFunctions(200, Cocos2dxExtra.MEDIA_WX, "hi", GIF, null));
        SendMessageToWX.Req session = new SendMessageToWX.Req(sentTo("com.tencent.mm").getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        // The thumbnail comes from the thumb.png asset, not from the bytes passed in.
        try (InputStream thumb = app().getAssets().open("thumb.png")) {
            assertArrayEquals(thumb.readAllBytes(), session.message.thumbData);
        }
        // Adding the URL flag to the timeline target sends the data bytes as a web page link to
        // the timeline scene.
        processMessage(Cocos2dxExtra.SOCIAL, 0, new SocialObj(200, Cocos2dxExtra.MEDIA_WXTIMELINE | Cocos2dxExtra.MEDIA_TYPE_URL,
                "hi", "https://example.com/a".getBytes(), GIF));
        SendMessageToWX.Req timeline = new SendMessageToWX.Req(sentTo("com.tencent.mm").getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("https://example.com/a", ((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
    }

    @Test
    public void sharesToQQAndQzone() throws Exception {
        Phone.launch();
        File picture = new File(app().getCacheDir(), "share.png");
        Files.write(picture.toPath(), GIF);
        // Type 1 with a cache file path goes to QQ's share action, with the file exposed through
        // the app's file provider.
        socialFunctions(200, 1, "hi", picture.getPath().getBytes(), null);
        Intent qq = sentTo(Tencent.QQ_PACKAGE);
        assertEquals(Tencent.ACTION_PREFIX + "shareToQQ", qq.getAction());
        assertEquals("content://com.velnoria.dongdong.fileprovider/cache/share.png", qq.getDataString());

        // For Qzone the last argument becomes the first image URL; the URL type alone sends the
        // data as the target URL.
        socialFunctions(200, Cocos2dxExtra.MEDIA_TENCENT_QQZONE, "hi", "https://example.com/a".getBytes(), "https://example.com/t.png".getBytes());
        Intent qzone = sentTo(Tencent.QQ_PACKAGE);
        assertEquals(Tencent.ACTION_PREFIX + "shareToQzone", qzone.getAction());
        assertEquals("https://example.com/t.png", qzone.getStringArrayListExtra("imageUrl").get(0));
        socialFunctions(200, Cocos2dxExtra.MEDIA_TYPE_URL, "hi", "https://example.com/a".getBytes(), null);
        assertEquals("https://example.com/a", sentTo(Tencent.QQ_PACKAGE).getStringExtra("targetUrl"));
    }

    @Test
    public void weChatLoginRequestAndInstalledChecks() throws Exception {
        Phone.launch();
        // WXINSTALL answers 1 or 0 for WeChat installed or not.
        assertEquals(0, processMessage(Cocos2dxExtra.WXINSTALL, 0, null));
        Phone.installWeChat();
        assertEquals(1, processMessage(Cocos2dxExtra.WXINSTALL, 0, null));
        assertEquals(1, isInstalled(Cocos2dxExtra.MEDIA_WX));
        processMessage(Cocos2dxExtra.WXAUTH, 0, null);
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentTo("com.tencent.mm").getExtras()).scope);

        // Huawei support is decided from the build's manufacturer, not from an installed package.
        assertEquals(0, isInstalled(Cocos2dxExtra.MEDIA_HUAWEI));
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals(1, isInstalled(Cocos2dxExtra.MEDIA_HUAWEI));
        String[] douyin = {"com.ss.android.ugc.live", "com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.aweme"};
        assertEquals(0, isInstalled(Cocos2dxExtra.MEDIA_DOUYIN));
        // Installing the three packages in turn gives 3, 2, then 1, so with several present the
        // answer is the lowest number, that of the latest package in the array.
        for (int i = 0; i < douyin.length; i++) {
            Phone.install(douyin[i]);
            assertEquals(3 - i, isInstalled(Cocos2dxExtra.MEDIA_DOUYIN));
        }
        // isInstalled(1) follows whether the QQ package is installed.
        assertEquals(0, isInstalled(1));
        Phone.install(Tencent.QQ_PACKAGE);
        assertEquals(1, isInstalled(1));
    }

    @Test
    public void weChatQrLoginFetchesOverHttpAndResendsACachedCode() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> {
            byte[] body = "{\"access_token\":\"T\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("{\"access_token\":\"T\"}", HttpUtils.get(base + "/token"));
            // No context serves /ticket, so the server answers 404 and
            // HttpURLConnection.getInputStream throws.
            assertThrows(IOException.class, () -> HttpUtils.get(base + "/ticket"));
        } finally {
            server.stop(0);
        }

        Phone.launch();
        Bitmap code = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        code.setPixel(0, 0, 0xFF112233);
        // Puts a QR bitmap straight into the static field that caches it, so the auth call has a
        // cached code to resend.
        Field cached = SocailUtil.class.getDeclaredField("bitmap");
        cached.setAccessible(true);
        cached.set(null, code);
        processMessage(Cocos2dxExtra.WXQRCODEAUTH, 0, null);
        // The pixel must arrive with red and blue swapped: 0xFF112233 becomes ff332211.
        assertTrue(got("photoCallback(1, 1, 1 pixels: ff332211)"));
    }

    @Test
    public void qqLoginAnswersReachTheEngine() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        String[] answers = {"{\"openid\":\"O\"}", null, null};
        for (int i = 0; i < answers.length; i++) {
            // Round 0 is a QR login, rounds 1 and 2 are normal logins, each expected under the
            // matching Tencent request code.
            processMessage(i == 0 ? Cocos2dxExtra.QQQRCODEAUTH : Cocos2dxExtra.QQAUTH, 0, null);
            IntentForResult login = shadowOf(mysdraw).getNextStartedActivityForResult();
            assertEquals(i == 0 ? Tencent.REQUEST_QRCODE_LOGIN : Tencent.REQUEST_LOGIN, login.requestCode);
            // Round 0 succeeds with the openid JSON, round 1 carries error -6 and must give e,
            // round 2 is cancelled and must give an empty callback.
            Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE, answers[i]).putExtra(Tencent.KEY_ERROR_CODE, i == 1 ? -6 : 0);
            shadowOf(mysdraw).receiveResult(login.intent, i == 2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        }
        assertTrue(engine().containsAll(List.of("naiveWxAuthCallback({\"openid\":\"O\"})", "naiveWxAuthCallback(e)", "naiveWxAuthCallback()")));
        assertEquals("QQ登陆失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayRequestNeedsAPrepayId() throws Exception {
        Phone.launch();
        Phone.installWeChat();
        // The order is left open so each call can close it with or without a prepayid.
        String order = "{\"appid\":\"A\",\"partnerid\":\"P\",\"noncestr\":\"N\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"S\"";
        processMessage(Cocos2dxExtra.WXPAY, 0, new SocialObj(0, 0, order + "}", null, null));
        // Without prepayid the order must be refused with a toast and nothing started.
        assertEquals("订单错误，请联系客服！", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        processMessage(Cocos2dxExtra.WXPAY, 0, new SocialObj(0, 0, order + ",\"prepayid\":\"PP\"}", null, null));
        PayReq pay = new PayReq();
        pay.fromBundle(sentTo("com.tencent.mm").getExtras());
        assertEquals("PP", pay.prepayId);
    }

    @Test
    public void alipayResultReachesTheEngine() throws Exception {
        Phone.launch();
        // An Alipay order here must end in FAIL reaching the engine through the same callback as
        // WeChat login.
        processMessage(Cocos2dxExtra.ALIPAY, 0, new SocialObj(0, 0, "app_id=A&biz_content=B&sign=S", null, null));
        assertTrue(got("naiveWxAuthCallback(FAIL)"));
    }

    @Test
    public void rewardedVideoReportsRewardClickAndError() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        // Dismissing without a click must report state 1; clicking the ad's content and then
        // dismissing must report state 2.
        AdsManager.showRewardAd(mysdraw, "user");
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(got("nativeNotifyAdsReward(0, 1)"));
        AdsManager.showRewardAd(mysdraw, "user");
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        assertTrue(got("nativeNotifyAdsReward(0, 2)"));

        int shown = ShadowDialog.getShownDialogs().size();
        // Two requests queued together on the engine thread must open only one more dialog.
        mysdraw.runOnGLThread(() -> {
            AdsManager.showRewardAd(mysdraw, "user");
            AdsManager.showRewardAd(mysdraw, "user");
        });
        engine();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();

        // With no active network the ad must fail at once with error 3001.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdsManager.showRewardAd(mysdraw, "user");
        assertTrue(got("nativeNotifyAdsReward(-1, 3001)"));
    }

    @Test
    public void storeActionsOpenTheStoreAndCountStoresOnTheEngineThread() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        // Action 20 opens the app's store page, using the Huawei app market scheme when the
        // manufacturer is HUAWEI.
        AdManager.AdActions(20, 0);
        assertEquals("market://details?id=com.velnoria.animcreate", started().getDataString());
        ShadowBuild.setManufacturer("HUAWEI");
        AdManager.AdActions(20, 0);
        assertEquals("appmarket://details?id=com.velnoria.animcreate", started().getDataString());

        // Makes the store details intent resolvable for action 21.
        handles(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.velnoria.animcreate")));
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the engine thread for up to five seconds so the test can see that action 21
        // reports through that thread.
        mysdraw.runOnGLThread(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        AdManager.AdActions(21, 0);
        // While the engine thread is blocked the AdNotify line must not exist yet; it must appear
        // after the latch is released.
        assertFalse(Phone.lines().contains("AdNotify(21, 0, 1, 0)"));
        busy.countDown();
        assertTrue(engine().contains("AdNotify(21, 0, 1, 0)"));
        // Action 22 opens the store's subscription page.
        AdManager.AdActions(22, 0);
        assertEquals("https://play.google.com/store/account/subscriptions", started().getDataString());
    }

    @Test
    public void supportEmailNeedsAMailApp() throws Exception {
        Phone.launch();
        // With no app handling the mailto intent, a toast must say no mail client is installed.
        processMessage(Cocos2dxExtra.SENDEMAIL, 0, null);
        assertEquals("未安装邮件客户端", ShadowToast.getTextOfLatestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support%40studio.example"));
        handles(mail);
        processMessage(Cocos2dxExtra.SENDEMAIL, 0, null);
        assertEquals(mail.getData(), started().getData());
    }

    @Test
    public void updateMessageAsksBugly() throws Exception {
        // An array so the anonymous listener can set it.
        boolean[] checking = {false};
        // Registered before launch; the manual flag from onUpgrading is captured and polled for.
        Beta.upgradeStateListener = new com.tencent.bugly.beta.upgrade.UpgradeStateListener() {
            public void onUpgradeFailed(boolean manual) {}
            public void onUpgradeSuccess(boolean manual) {}
            public void onUpgradeNoVersion(boolean manual) {}
            public void onUpgrading(boolean manual) { checking[0] = manual; }
            public void onDownloadCompleted(boolean manual) {}
        };
        Phone.launch();
        processMessage(Cocos2dxExtra.UPDATE, 0, null);
        assertTrue(Phone.eventually(() -> checking[0]));
    }

    @Test
    public void outsideLinksOpenTheirApps() throws Exception {
        Phone.launch();
        Phone.install("com.ss.android.ugc.aweme.lite");
        // With the lite package installed, jumpDouyin must start a fixed profile link.
        Cocos2dxExtra.jumpDouyin();
        assertEquals("snssdk1112://user/profile/55892857205", started().getDataString());
        Cocos2dxExtra.joinQQGroup(1);
        assertTrue(started().getDataString().endsWith("k%3D_AdnDh2fbz_XeYmcy3KJumIfuqODza8g"));
        // A relative path must open the system file picker at that path on the primary external
        // volume.
        Cocos2dxExtra.jumpFile("Download/a.ddf");
        assertEquals("content://com.android.externalstorage.documents/document/primary:Download/a.ddf",
                started().<Uri>getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString());
        // The argument is not used: the bundled welcome video must be shown through the file
        // provider, with read permission granted and a video type.
        Cocos2dxExtra.playVideo("ignored");
        Intent video = started();
        assertEquals("content://com.velnoria.dongdong.fileprovider/sys/welcome.mp4", video.getDataString());
        assertNotEquals(0, video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("video/*", video.getType());
    }

    @Test
    public void deviceCalls() throws Exception {
        Phone.launch();
        // LOADING 1 shows the progress dialog and 0 hides it.
        processMessage(Cocos2dxExtra.LOADING, 1, null);
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        processMessage(Cocos2dxExtra.LOADING, 0, null);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        Cocos2dxExtra.setWakeLock(true);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Cocos2dxExtra.setWakeLock(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The MAC must come from the Wi-Fi manager's connection info.
        assertEquals("0a:1b:2c:3d:4e:5f", Cocos2dxExtra.getWIFIMAC());

        // Both fields are package-private in org.cocos2dx.lib, so they are read through
        // reflection.
        Field interval = Class.forName("org.cocos2dx.lib.Cocos2dxRenderer").getDeclaredField("mAnimationInterval");
        interval.setAccessible(true);
        Field renderer = Cocos2dxGLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        Object frames = renderer.get(Cocos2dxGLSurfaceView.getInstance());
        processMessage(Cocos2dxExtra.CHANGEFRAMERATE, 0, null);
        // Rate 0 gives 1,000,000,000 / 30 = 33,333,333 ns per frame, and rate 1 gives 16,666,666
        // ns.
        assertEquals(1000000000L / 30, interval.get(frames));
        processMessage(Cocos2dxExtra.CHANGEFRAMERATE, 1, null);
        assertEquals(1000000000L / 60, interval.get(frames));
    }
}
