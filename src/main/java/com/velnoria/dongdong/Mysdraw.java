/*
 * The main Cocos2d-x activity. It loads the SDL2 and mysdraw native libraries, and in onCreate it
 * sets up SDL audio JNI, screen-on and the update and signature checks. On each resume it
 * registers a stylus double-press receiver and forwards WeChat results passed in by
 * WXEntryActivity. It also imports a file opened through a content: URI and opens SplashActivity
 * when DDApplication.shouldShowAds is true. Imported .abr, .ddf, .adf and .abrush files are copied
 * into the cache directory and reported to native code as JSON.
 */
package com.velnoria.dongdong;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.AdManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.UriUtils;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLAudioManager;
import org.utils.CheckUpdate;

public class Mysdraw extends Cocos2dxActivity {
	static {
		System.loadLibrary("SDL2");
		System.loadLibrary("mysdraw");
	}

	private String TAG = "Mysdraw";

    private static final String DOUBLE_CLICK_BROADCAST = "com.huawei.stylus.action.BUTTON_DOUBLE_PRESSED";
    private static final String DOUBLE_CLICK_SWITCH_MODE = "double_click_switch_mode";
    private static final int CURRENT_AND_ERASER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate "+ getTaskId() + " " + this);
        Intent intent = getIntent();
	    if(null != intent && null != intent.getData() && null != intent.getData().toString() && intent.getData().toString().contains("content:")){
            SplashActivity.initOutside(this);
        }

		super.onCreate(savedInstanceState);
		gActivity = this;
        // App status 0 restarts the whole process into SplashActivity via ProcessPhoenix.
        // Returning skips every later step of onCreate, including the file import and update
        // check.
        if(AppStatusManager.getInstance().getAppStatus() == 0){
           ProcessPhoenix.triggerRebirth(this, new Intent(this, SplashActivity.class));
           return;
        }
		ZYWebView.setActivity(this);
		SDLAudioManager.nativeSetupJNI();
		// keep screen always on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile",
				MODE_PRIVATE);
		// The orientation listener is created only when setting_readIntr is true, so
		// mOrientationEventListener may stay null; onDestroy checks for that.
		if(settings.getBoolean("setting_readIntr", false)) initOrientation();
		Log.d(TAG, "Mysdraw create");
        if(null != intent && null != intent.getData() && null != intent.getData().toString() && intent.getData().toString().contains("content:")){
            Log.d(TAG, "Mysdraw create processIntentFile");
            processIntentFile(intent.getData());
            // Clearing the data keeps the following onResume, which checks the same URI, from
            // copying and reporting the file a second time.
            intent.setData(null);
        }
        CheckUpdate.checkUpdate(this);
        Cocos2dxHelper.checkSign(this);
	}

	private void processIntentFile(Uri data){
        String d = "";
        try {
            // If UriUtils.getPath throws IllegalArgumentException, the raw URI string is
            // URL-decoded as UTF-8 and used instead. A failed decode keeps the undecoded string.
            d = UriUtils.getPath(this, data);
        } catch (IllegalArgumentException e) {
            d = data.toString();
            try {
                d = URLDecoder.decode(d, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // Only the last path segment is kept. It is then split at its last dot, with the dot
        // staying in the suffix, so "/x/soft.tar.abr" gives file "soft.tar" and suffix ".abr".
        int slash = d.lastIndexOf("/");
        if (-1 != slash) {
            d = d.substring(slash + 1);
        }
        int pos = d.lastIndexOf(".");
        String file, suffix;
        if (-1 != pos) {
            file = d.substring(0, pos);
            suffix = d.substring(pos);
        }
        else{
            file = suffix = "";
        }
        Log.d(TAG, " read abr suffix = " + d+ "@@"+file+"@@"+suffix);
        String mt = null;
        // Only these four suffixes are imported, matched case-sensitively. ".ABR", or a name with
        // no dot, returns without copying.
        if (suffix.compareTo(".abr") == 0) {
            mt = "abr";
        } else if (suffix.compareTo(".ddf") == 0) {
            mt = "ddf";
        } else if (suffix.compareTo(".adf") == 0) {
            mt = "adf";
        } else if (suffix.compareTo(".abrush") == 0) {
            mt = "abrush";
        } else return;
        File fn = null;
        try {
            // The target is the cache directory plus file and suffix, so an existing file of that
            // name is deleted and recreated. An IOException is only logged.
            fn = new File(getCacheDir().toString() + "/" + file + suffix);
            if (fn.exists()) fn.delete();
            fn.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyFileUriToInnerStorage(data, fn);
        String path = fn.getAbsolutePath();
        // Native code receives one JSON string through notifyIntent, such as
        // {"method":"abr","path":"<cache>/soft.abr"}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("method", mt);
            obj.put("path", path);
            Cocos2dxHelper.notifyIntent(obj.toString());
            Log.d(TAG, "Cocos2dxHelper.notifyIntent" + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public void initOrientation(){
	    mOrientationEventListener = new MysdrawOrientationEventListener(this);
	    mOrientationEventListener.enable();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the next onResume read this intent's extras and data, which is how
        // WeChat results and newly opened files reach it.
        setIntent(intent);
        Log.d(TAG,"onNewIntent");
    }

    @Override
	protected void onPause() {
		super.onPause();
        // Unregisters the receiver instance created in the matching onResume. Each resume builds a
        // new one, so the two calls must stay paired.
        unregisterReceiver(mPenDoubleClickReceiver);
        AdsManager.enterBackground(true);
	}

	@Override
	protected void onResume() {
        super.onResume();
		Log.d(TAG, "onResume");
		AdsManager.enterBackground(false);
        // On the stylus double-press broadcast, the global double_click_switch_mode setting is
        // read, defaulting to CURRENT_AND_ERASER (0). It is sent as a string under
        // "pen_double_click".
        mPenDoubleClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Cocos2dxHelper.msgCb("pen_double_click",
                        String.valueOf(Settings.Global.getInt(getApplicationContext().getContentResolver(),
                        DOUBLE_CLICK_SWITCH_MODE, CURRENT_AND_ERASER)));
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOUBLE_CLICK_BROADCAST);
        registerReceiver(mPenDoubleClickReceiver, intentFilter);

        Bundle extra = getIntent().getExtras();
        if(null != extra){
            final int ret = extra.getInt("com.velnoria.dongdong.WXRespRet");
            Log.d(TAG, "onResume " + ret +";" + extra.getInt("com.velnoria.dongdong.WXRespType"));
            // Missing keys read as 0, so only WXEntryActivity's extras match 11051. The type is
            // removed after one use so later resumes do not repeat the notification, and
            // socialNotify(2, ret) runs on a timer thread 100 ms later.
            if(11051 == extra.getInt("com.velnoria.dongdong.WXRespType")){
                Log.d(TAG, "WX resume");
                getIntent().removeExtra("com.velnoria.dongdong.WXRespType");
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.socialNotify(2, ret);
                        timer.cancel();
                    }
                },100);
            }
        }
        Intent intent = getIntent();
        if(null != intent && null != intent.getData() && null != intent.getData().toString() && intent.getData().toString().contains("content:")){
            processIntentFile(intent.getData());
            intent.setData(null);
        }

        // Opens SplashActivity 500 ms after resume. Its start runs while another activity is
        // started, which resets DDApplication's sleep time to 0, so the next resume does not open
        // it again.
        if(((DDApplication)getApplication()).shouldShowAds()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Intent startIntent = new Intent(Mysdraw.this, SplashActivity.class);
                    startActivity(startIntent);
                    timer.cancel();
                }
            }, 500);
        }

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop "+ getTaskId() + " " + this);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory");
        AdManager.deinit();
		if(null != mOrientationEventListener) mOrientationEventListener.disable();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "ORIENTATION_LANDSCAPE");
		} else {
			// portrai
			Log.d(TAG, "portrai");
		}

		super.onConfigurationChanged(newConfig);

		// Only the night-mode bits are tested. "dark" or "light" is sent under colorMode, and an
		// undefined night mode sends nothing.
		switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
			case Configuration.UI_MODE_NIGHT_YES:
				Cocos2dxHelper.msgCb("colorMode", "dark");
				break;
			case Configuration.UI_MODE_NIGHT_NO:
				Cocos2dxHelper.msgCb("colorMode", "light");
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(!PermisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)){
			showPermissionDialog(requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!PermisionUtils.onActivityResult(this, requestCode)) {
			showPermissionDialog(requestCode);
		}
	}

	private boolean isUserInfoConfirm(){
		SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		return settings.getBoolean("setting_readIntr", false);
	}

	/**
	 * The message defaults to the storage text and switches to the camera text only for
	 * REQUEST_CAMERA. The button labelled ok is the negative button and opens this app's system
	 * details settings; the one labelled cancel only dismisses.
	 */
	private void showPermissionDialog(final int requestCode){
		String msg = getString(R.string.storage_permission_req);
		if (PermisionUtils.REQUEST_CAMERA == requestCode) {
			msg = getString(R.string.camera_permission_req);
		}
		new AlertDialog.Builder(this).setTitle("").setMessage(msg)
				.setNegativeButton(R.string.ok, (dialogInterface, i) -> {
					dialogInterface.cancel();
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.parse("package:" + getPackageName());
					intent.setData(uri);
					startActivity(intent);
				}).setPositiveButton(R.string.cancel, (dialogInterface, i) -> {
			dialogInterface.cancel();
		}).create().show();
	}

	private BroadcastReceiver mPenDoubleClickReceiver;
	private MysdrawOrientationEventListener mOrientationEventListener;
	class MysdrawOrientationEventListener extends OrientationEventListener {

		public MysdrawOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Readings are ignored when unknown, when only portrait is allowed, when system
			// auto-rotate is off, or while DDApplication counts no started activities.
			if(orientation==OrientationEventListener.ORIENTATION_UNKNOWN) return;
			if(allowOrientation == Orientation.PORTRAIT) return;
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) != 1){
				return;
			}
			if(((DDApplication)getApplication()).isInBackground()) return;
			// Each band requests an orientation only when it differs from mOrientation, so
			// repeated readings inside a band do nothing. A reading of 90 gives reverse landscape
			// and 270 gives landscape. A reading below 15 gives portrait only when both
			// orientations are allowed, and readings between bands keep the current orientation.
			if((orientation >-15 && orientation <15) && allowOrientation == Orientation.BOTH){
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					if(allowOrientation == Orientation.BOTH){
						mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						setRequestedOrientation(mOrientation);
					}
				}
			}else if((orientation >75 && orientation <105)){
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
					mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					setRequestedOrientation(mOrientation);
				}
			}else if((orientation >255 && orientation <285)){
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					setRequestedOrientation(mOrientation);
				}
			}
		}
	}

    /**
     * Both static entry points have empty bodies, so calls to query or order do nothing.
     */
    public static void query(String method, String args) {
    }

    public static void order(String args) {
    }

	public static Mysdraw gActivity;
	private static AudioTrack mAudioTrack;
}
