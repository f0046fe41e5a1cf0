/*
 * Receives WeChat Open SDK callbacks and routes them back into the game. onCreate and onNewIntent
 * pass each launching intent to the IWXAPI, which calls onReq or onResp on this activity. Login
 * results go to the Cocos2d-x side on its GL thread. Other responses relaunch Mysdraw with extras
 * that Mysdraw.onResume reads, and the activity finishes after every request or response.
 */
package com.velnoria.animcreate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velnoria.dongdong.Mysdraw;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxExtra;
import org.cocos2dx.lib.Cocos2dxHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXEntryActivity";
	
	private IWXAPI wxapi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(TAG, "WXEntryActivity onCreate");
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() on the newest intent, and handleIntent runs again so that a
		// callback delivered to an existing instance still reaches onReq or onResp.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq"  + req.getType());
		// A message request from WeChat opens Mysdraw in a new task; any other request type only
		// closes this activity.
		if(req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            Intent startIntent = new Intent(this, Mysdraw.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
		this.finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp "+resp.errCode +" " + resp.getType());
		if(ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
			SendAuth.Resp wxSendAuthResp = (SendAuth.Resp) resp;
			Log.d(TAG, "wxAuth err = " + wxSendAuthResp.errCode + "#" + wxSendAuthResp.code);
			// Any non-OK error code is reported as the fixed string "c" instead of an auth code,
			// so the native callback always receives a string.
			final String code = (wxSendAuthResp.errCode == BaseResp.ErrCode.ERR_OK)?wxSendAuthResp.code:"c";
			Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.naiveWxAuthCallback(code);
                }
            });
			this.finish();
		}else{
            // Non-login responses clear the shared in-processing flag and pass the result to
            // Mysdraw as type 11051 plus resp.errCode, which Mysdraw.onResume matches before
            // forwarding the code.
            Cocos2dxExtra.inProcessing = false;
            Intent startIntent = new Intent(this, Mysdraw.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("com.velnoria.dongdong.WXRespType", 11051);
            startIntent.putExtra("com.velnoria.dongdong.WXRespRet", resp.errCode);
            startActivity(startIntent);
            this.finish();
		}
	}
}
