package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity that holds the engine's view. It starts the bridges the engine calls, runs work on the
 * engine's thread, keeps which orientations the engine allows, and hands picked media to the engine.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    public static Cocos2dxActivity gAppActivity;

    public enum Orientation { PORTRAIT, LANDSCAPE, BOTH }

    /** What the sensor may turn the screen to; the engine sets it through allowOrientation(int). */
    protected Orientation allowOrientation = Orientation.BOTH;
    /** The requested ActivityInfo.SCREEN_ORIENTATION_* value. */
    protected int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so gAppActivity already points to this activity while the helpers and bridges
        // below start.
        gAppActivity = this;
        // Stores the context that every path getter of Cocos2dxHelper reads, so it has to come
        // before anything asks for a path.
        Cocos2dxHelper.init(this);
        Cocos2dxExtra.init(this);
        AdManager.initAdManager();
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    /** orientation: the ActivityInfo.SCREEN_ORIENTATION_* value to request. */
    public void changedActivityOrientation(int orientation) {
        mOrientation = orientation;
        // The field changes at once on the calling thread, which may be the engine's. The request
        // itself goes to the UI thread.
        runOnUiThread(() -> setRequestedOrientation(orientation));
    }

    /** orientation: the ordinal of an Orientation; portrait only also turns the screen upright. */
    public void allowOrientation(int orientation) {
        // A value outside 0..2 throws ArrayIndexOutOfBoundsException. Only PORTRAIT requests a new
        // orientation here; LANDSCAPE and BOTH keep the current one.
        allowOrientation = Orientation.values()[orientation];
        if (allowOrientation == Orientation.PORTRAIT) {
            changedActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void copyFileUriToInnerStorage(Uri uri, File file) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy " + uri + " failed", e);
        }
    }

    /**
     * Takes the results of the pickers that Cocos2dxExtra.getPhotoByType starts: 99 an image, 98 the
     * camera's cache file, 100 a video or audio file, 121 an .abr and 122 a .ddf file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cocos2dxExtra sees every result, cancelled ones included, before the RESULT_OK check.
        Cocos2dxExtra.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (98 == requestCode) {
                // The camera wrote its picture to this fixed cache file, so data may be null for
                // this code.
                sendPhoto(BitmapFactory.decodeFile(Cocos2dxHelper.getCocos2dxCachePath() + "/tmp.jpg"));
            } else if (99 == requestCode) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    sendPhoto(BitmapFactory.decodeStream(in));
                }
            } else if (100 == requestCode || 121 == requestCode || 122 == requestCode) {
                Uri uri = data.getData();
                File file = new File(getCacheDir(), new File(uri.getLastPathSegment()).getName());
                copyFileUriToInnerStorage(uri, file);
                // 100 gives media, 121 gives abr, and the remaining code 122 gives ddf.
                String method = 100 == requestCode ? "media" : 121 == requestCode ? "abr" : "ddf";
                String json = new JSONObject().put("method", method).put("path", file.getPath()).toString();
                // Only the finished text goes to the engine thread, e.g.
                // {"method":"abr","path":"<cache>/brush.abr"}.
                runOnGLThread(() -> Cocos2dxHelper.notifyIntent(json));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "picked media " + requestCode, e);
        }
    }

    /** Sends the pixels to the engine, ARGB turned to ABGR for the native side. */
    private void sendPhoto(Bitmap bitmap) {
        // A file or stream that does not decode gives null, and then nothing is sent.
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int pix = pixels[i];
            // Keeps alpha and green and swaps red and blue. Example: 0xFF112233 becomes
            // 0xFF332211.
            pixels[i] = (pix & 0xff00ff00) | ((pix >> 16) & 0xff) | ((pix & 0xff) << 16);
        }
        runOnGLThread(() -> Cocos2dxHelper.photoCallback(pixels, w, h));
    }
}
