/*
 * Stand-in for the GDT ad SDK's rewarded video (the SDK is served by no registry). It fetches no ad: a
 * load fails with an AdError where the SDK would (not started, no network), else the "video" is a plain
 * dialog showing "AD". Tapping it is the ad click; closing it ends the video with the reward.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    public static final int ERROR_NOT_STARTED = 2001;
    public static final int ERROR_NO_NETWORK = 3001;

    private final Context context;
    private final RewardVideoADListener listener;
    private boolean loaded, shown;

    /**
     * posId and volumeOn are ignored in this stub, unlike the SDK, which loads the ad for that
     * position id.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (!GDTAdSdk.isStarted()) {
            listener.onError(new AdError(ERROR_NOT_STARTED, "SDK not started"));
        } else if (network == null || !network.isConnected()) {
            listener.onError(new AdError(ERROR_NO_NETWORK, "no network"));
        } else {
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        }
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded;
    }

    public void showAD() {
        shown = true;
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setOnClickListener(v -> listener.onADClick());
        Dialog dialog = new Dialog(context);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> {
            listener.onVideoComplete();
            listener.onReward(new HashMap<>());
            listener.onADClose();
        });
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
    }
}
