/*
 * Robolectric tests that launch the drawing activity and check, through the calls the engine
 * records, how it handles opened files, returns from the background, screen turns, night mode,
 * stylus presses, permission refusals, media pickers and WeChat login, share and pay answers. The
 * helpers build the inputs: serve registers another app's file under a content Uri, png encodes a
 * one-pixel picture, notified builds the expected notifyIntent call, and readIntro marks the intro
 * as read, which some behaviours need first.
 */
package com.velnoria.dongdong;

import static com.velnoria.dongdong.Phone.app;
import static com.velnoria.dongdong.Phone.engine;
import static com.velnoria.dongdong.Phone.got;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velnoria.animcreate.wxapi.WXEntryActivity;
import com.velnoria.animcreate.wxapi.WXPayEntryActivity;

import org.cocos2dx.lib.Cocos2dxExtra;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    /** Another app's file, served as a content Uri. */
    static Uri serve(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://com.other.files/docs/" + name);
        // The supplier hands out a fresh stream on each open, so one Uri can be read more than
        // once.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    static String notified(String method, String name) throws Exception {
        // The path is the cache-dir file Cocos2dxActivity copies to, named from the Uri's last
        // segment, and the JSON is built with the same keys in the same order it uses.
        String path = new File(app().getCacheDir(), name).getPath();
        return "notifyIntent(" + new JSONObject().put("method", method).put("path", path) + ")";
    }

    static byte[] png(int color) {
        // A single pixel keeps the expected pixel dump to one value, and lossless PNG returns the
        // color unchanged when decoded.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void readIntro() {
        // Written synchronously with commit; backAfterHalfAMinute shows that without this flag the
        // ads check stays false.
        app().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("setting_readIntr", true).commit();
    }

    @Test
    public void filesFromOtherAppsAreCopiedAndHandedToTheEngine() throws Exception {
        // Opening the activity with a VIEW intent for an .abr must copy the bytes into the cache
        // dir and notify the engine with method abr.
        ActivityController<Mysdraw> drawing = Phone.open(new Intent(Intent.ACTION_VIEW, serve("brush.abr", "ABR".getBytes())));
        assertTrue(engine().contains(notified("abr", "brush.abr")));
        assertArrayEquals("ABR".getBytes(), Files.readAllBytes(new File(app().getCacheDir(), "brush.abr").toPath()));

        // A resumed activity is paused before a new intent is delivered; the .ddf must arrive as
        // method ddf.
        drawing.pause().newIntent(new Intent(Intent.ACTION_VIEW, serve("scene.ddf", "DDF".getBytes()))).resume();
        assertTrue(engine().contains(notified("ddf", "scene.ddf")));
        int before = engine().size();
        // An extension the app does not handle must produce no engine call at all, so the count
        // stays the same.
        drawing.pause().newIntent(new Intent(Intent.ACTION_VIEW, serve("notes.txt", "TXT".getBytes()))).resume();
        assertEquals(before, engine().size());
    }

    @Test
    public void backAfterHalfAMinuteWithTheIntroReadShowsSplash() throws Exception {
        ActivityController<Mysdraw> drawing = Phone.launch();
        DDApplication application = (DDApplication) app();
        readIntro();
        drawing.pause().stop();
        // 29 seconds in the background stays under the threshold, so no splash or ads are due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        drawing.restart().resume();
        assertFalse(application.shouldShowAds());
        drawing.pause().stop();
        // 31 seconds crosses it; the splash start is polled for rather than checked at once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        drawing.restart().resume();
        assertTrue(Phone.eventually(() -> shadowOf(app()).peekNextStartedActivity() != null));
        assertEquals(SplashActivity.class.getName(), Phone.started().getComponent().getClassName());
        // With the intro flag cleared, the ads check fails even after the long absence.
        app().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().clear().commit();
        assertFalse(application.shouldShowAds());
    }

    @Test
    public void engineAndSensorTurnTheScreen() throws Exception {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Gives the activity an accelerometer and turns on auto-rotate so sensor events can change
        // the orientation.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        readIntro();
        Mysdraw mysdraw = Phone.launch().get();

        Cocos2dxExtra.processMessage(Cocos2dxExtra.ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mysdraw.getRequestedOrientation());
        // Gravity of -g along x is read as the device turned the other way, which must give
        // reverse landscape.
        SensorEvent turned = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{-SensorManager.GRAVITY_EARTH, 0, 0}).build();
        shadowOf(sensors).sendSensorEventToListeners(turned);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, mysdraw.getRequestedOrientation());

        // ORIENTATION2 carries an Orientation ordinal to allowOrientation; PORTRAIT also requests
        // portrait at once, and the same sensor event afterwards must leave it upright.
        Cocos2dxExtra.processMessage(Cocos2dxExtra.ORIENTATION2, Mysdraw.Orientation.PORTRAIT.ordinal(), null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mysdraw.getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(turned);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mysdraw.getRequestedOrientation());
    }

    @Test
    public void nightModeReachesTheEngine() throws Exception {
        ActivityController<Mysdraw> drawing = Phone.launch();
        Configuration config = new Configuration(drawing.get().getResources().getConfiguration());
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        // Each uiMode change is delivered as a configuration change; both dark and light must
        // reach the engine under the colorMode key.
        drawing.configurationChange(config);
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
        drawing.configurationChange(config);
        assertTrue(engine().containsAll(java.util.List.of("msgCb(colorMode, dark)", "msgCb(colorMode, light)")));
    }

    @Test
    public void stylusDoublePressReachesTheEngineWhileDrawing() throws Exception {
        ActivityController<Mysdraw> drawing = Phone.launch();
        // With the stylus double-press mode set to 1, the broadcast must reach the engine as
        // pen_double_click 1.
        Settings.Global.putInt(app().getContentResolver(), "double_click_switch_mode", 1);
        Intent press = new Intent("com.huawei.stylus.action.BUTTON_DOUBLE_PRESSED");
        app().sendBroadcast(press);
        assertTrue(engine().contains("msgCb(pen_double_click, 1)"));
        int before = engine().size();
        // Once paused, the same broadcast must produce no engine call.
        drawing.pause();
        app().sendBroadcast(press);
        assertEquals(before, engine().size());
    }

    @Test
    public void refusedPermissionIsExplainedAndLeadsToSettings() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // A refused camera request must show the camera explanation, and its negative button must
        // open this app's details page in system settings.
        mysdraw.onRequestPermissionsResult(PermisionUtils.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mysdraw.getString(R.string.camera_permission_req), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent settings = Phone.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velnoria.animcreate", settings.getDataString());

        // Request code 1 with the storage permission gets the storage explanation instead.
        mysdraw.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, refused);
        assertEquals(mysdraw.getString(R.string.storage_permission_req), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Reset first, so a null latest dialog proves the granted answer showed nothing.
        ShadowAlertDialog.reset();
        mysdraw.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickersStartByTypeAndTheCameraAsksFirst() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        // Indexed by picker type: 0 image, 1 camera with no type, 2 video, 3 abr, 4 ddf, 5 audio;
        // audio shares code 100 with video.
        String[] types = {"image/*", null, "video/*", "application/abr", "application/ddf", "audio/*"};
        int[] codes = {99, 98, 100, 121, 122, 100};
        // Without the camera permission, type 1 first asks for it and starts an activity for
        // result under REQUEST_CAMERA.
        Cocos2dxExtra.getPhotoByType(1);
        assertEquals(Manifest.permission.CAMERA, shadowOf(mysdraw).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PermisionUtils.REQUEST_CAMERA, shadowOf(mysdraw).getNextStartedActivityForResult().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        for (int type = 0; type < types.length; type++) {
            Cocos2dxExtra.getPhotoByType(type);
            org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(mysdraw).getNextStartedActivityForResult();
            assertEquals(codes[type], picker.requestCode);
            assertEquals(types[type], picker.intent.getType());
        }
        // With external storage unmounted, type 0 must show the no-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Cocos2dxExtra.getPhotoByType(0);
        assertEquals("No Memeory Card!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedMediaReachesTheEngine() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Intent[] pickers = new Intent[5];
        // This order puts image, camera, abr and video into pickers[0] to pickers[3].
        int[] types = {0, 1, 3, 2};
        for (int i = 0; i < types.length; i++) {
            Cocos2dxExtra.getPhotoByType(types[i]);
            pickers[i] = shadowOf(mysdraw).getNextStartedActivity();
        }
        shadowOf(mysdraw).receiveResult(pickers[0], Activity.RESULT_OK, new Intent().setData(serve("photo.png", png(0xFF112233))));
        // 0xFF112233 becomes 0xFF332211: sendPhoto keeps alpha and green (0xFF002200), moves red
        // 0x11 down to the low byte and blue 0x33 up to bits 16 to 23.
        assertTrue(engine().contains("photoCallback(1, 1, 1 pixels: ff332211)"));

        // The camera is told to write tmp.jpg in the cache through the app's file provider, which
        // is the file the 98 result decodes.
        assertEquals("content://com.velnoria.dongdong.fileprovider/cache/tmp.jpg",
                pickers[1].<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        try (FileOutputStream camera = new FileOutputStream(new File(app().getCacheDir(), "tmp.jpg"))) {
            // PNG bytes under a .jpg name still decode, since the decoder reads the content, not
            // the extension.
            camera.write(png(0xFF445566));
        }
        shadowOf(mysdraw).receiveResult(pickers[1], Activity.RESULT_OK, null);
        assertTrue(engine().contains("photoCallback(1, 1, 1 pixels: ff665544)"));

        shadowOf(mysdraw).receiveResult(pickers[2], Activity.RESULT_OK, new Intent().setData(serve("picked.abr", "ABR".getBytes())));
        assertTrue(engine().contains(notified("abr", "picked.abr")));
        int before = engine().size();
        // A cancelled result returns before any decoding or copying, so nothing reaches the
        // engine.
        shadowOf(mysdraw).receiveResult(pickers[3], Activity.RESULT_CANCELED, null);
        assertEquals(before, engine().size());
        shadowOf(mysdraw).receiveResult(pickers[3], Activity.RESULT_OK, new Intent().setData(serve("clip.mp4", "MP4".getBytes())));
        assertTrue(engine().contains(notified("media", "clip.mp4")));
    }

    @Test
    public void weChatLoginAnswerAndMessageRequest() throws Exception {
        Phone.launch();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "CODE";
        // A successful login passes the code; the same response with user-cancel passes c.
        entry.onResp(login);
        login.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(login);
        assertTrue(engine().containsAll(java.util.List.of("naiveWxAuthCallback(CODE)", "naiveWxAuthCallback(c)")));

        // A message request from WeChat must bring the drawing activity up.
        entry.onReq(new GetMessageFromWX.Req());
        assertEquals(Mysdraw.class.getName(), Phone.started().getComponent().getClassName());
    }

    @Test
    public void weChatShareAnswerReturnsToTheDrawing() throws Exception {
        ActivityController<Mysdraw> drawing = Phone.launch();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = SendMessageToWX.Resp.ErrCode.ERR_SENT_FAILED;
        // The share answer, -3 for send failed, travels as an intent to the drawing, which reports
        // it to the engine as socialNotify with type 2.
        entry.onResp(shared);
        drawing.pause().newIntent(Phone.started()).resume();
        assertTrue(got("socialNotify(2, -3)"));
    }

    @Test
    public void weChatPayAnswersReachTheEngine() throws Exception {
        Phone.launch();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp pay = new PayResp();
        // Codes 0, -2 and -1 map to SUCCESS, CANCEL and FAIL, and the failure also shows a toast.
        for (int code : new int[]{0, -2, -1}) {
            pay.errCode = code;
            entry.onResp(pay);
        }
        assertTrue(engine().containsAll(java.util.List.of("naiveWxAuthCallback(SUCCESS)", "naiveWxAuthCallback(CANCEL)", "naiveWxAuthCallback(FAIL)")));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
