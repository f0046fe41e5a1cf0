/*
 * Handles the WeChat Open SDK payment result. Each incoming intent is passed to the IWXAPI, and
 * onResp turns a pay response into SUCCESS, CANCEL or FAIL. That string is delivered to the
 * Cocos2d-x side on its GL thread, and then the activity closes.
 */
package com.velnoria.animcreate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxExtra;
import org.cocos2dx.lib.Cocos2dxHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent before handleIntent lets a result delivered to a running instance
        // be processed the same way as one arriving in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	/**
	 * Requests are ignored and, unlike responses, do not finish the activity.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// The in-processing flag is cleared for every response, including non-pay types, which are
		// otherwise only followed by finish().
		Cocos2dxExtra.inProcessing = false;
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxHelper.naiveWxAuthCallback("SUCCESS");
					}
				});
		    }else if(BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode){
                Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.naiveWxAuthCallback("CANCEL");
                    }
                });
		    }
			else {
				Cocos2dxActivity.gAppActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxHelper.naiveWxAuthCallback("FAIL");
					}
				});
				// The failure case also shows a short toast, which the success and cancel cases do
				// not.
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
		this.finish();
	}

	private IWXAPI api;
	private static final String TAG = "WXPayEntryActivity";
}
