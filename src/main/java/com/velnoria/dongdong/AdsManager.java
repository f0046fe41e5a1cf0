/*
 * Shows a rewarded video ad on request and reports the outcome to native Cocos2d-x code. init
 * starts the ad SDK once. showRewardAd sets a static processing flag, then builds and loads the ad
 * on the UI thread. Its listener shows the ad when it loads and posts reward or error results to
 * the GL thread. The static processing, clicked and rewardVideoAD fields are shared by every
 * request, and repeated showRewardAd calls are dropped while processing is set.
 */
package com.velnoria.dongdong;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdsManager {
    public interface AdListener {
        void OnSuccess(int state);
        void OnFail(int code);
    }

    private static final String appID = "YOUR_GDT_APP_ID";
    private static final String AD_ID = "YOUR_AD_ID";
    private static RewardVideoAD rewardVideoAD;
    private static boolean clicked, processing;
    private static boolean inited;

    public static boolean init(Context context){
        // The inited guard makes repeat calls no-ops. It is set as soon as start is requested,
        // whatever the start listener later reports, and the method returns true in every case.
        if(!inited){
            GlobalSetting.setEnableCollectAppInstallStatus(false);
            GDTAdSdk.initWithoutStart(context, appID);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                }
                @Override
                public void onStartFailed(Exception e) {
                }
            });
            inited = true;
        }
        return true;
    }

    public static void enterBackground(boolean enter) {
    }

    public static void showRewardAd(final Activity activity, final String userid){
        // A request made while processing is true returns at once. The flag is cleared by
        // onADShow, onReward, onADClose or onError, or before a reload from onADLoad.
        if (processing) {
            return;
        }
        processing = true;
        Cocos2dxActivity.gAppActivity.runOnUiThread(() -> {
            showTencentRewardAd(activity, userid, new AdListener() {
                @Override
                public void OnSuccess(int state) {
                    Cocos2dxActivity.gAppActivity.runOnGLThread(() -> {
                        Cocos2dxHelper.nativeNotifyAdsReward(0, state);
                    });
                }

                @Override
                public void OnFail(int code) {
                    Cocos2dxActivity.gAppActivity.runOnGLThread(() -> {
                        Cocos2dxHelper.nativeNotifyAdsReward(-1, code);
                    });
                }
            });
        });
    }

    private static final String posID = "YOUR_GDT_POS_ID";

    static void showTencentRewardAd(final Activity activity, final String userid, final AdListener listener) {
        // clicked is reset for each load, so a click on an earlier ad cannot turn this reward into
        // state 2.
        clicked = false;
        rewardVideoAD = new RewardVideoAD(activity, posID, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // An ad that has already been shown or is no longer valid is not shown again.
                // Instead, processing is cleared and a fresh ad is built and loaded with the same
                // listener, recursing until a valid ad loads or onError fires.
                if (!rewardVideoAD.hasShown()) {
                    if (rewardVideoAD.isValid()) {
                        rewardVideoAD.showAD();
                    } else {
                        processing = false;
                        showTencentRewardAd(activity, userid, listener);
                    }
                }
                else{
                    processing = false;
                    showTencentRewardAd(activity, userid, listener);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                processing = false;
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                int state = clicked?2:1;
                listener.OnSuccess(state);
                processing = false;
            }

            @Override
            public void onADClick() {
                clicked = true;
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
                processing = false;
            }

            @Override
            public void onError(AdError adError) {
                processing = false;
                listener.OnFail(adError.getErrorCode());
            }
        }, false);
        rewardVideoAD.loadAD();
    }

    static void showHwRewardAd(Activity activity, String userid, final AdListener listener) {
    }
}
