/*
 * Push-token and message callback methods, each with an empty body, so calling any of them has no
 * effect.
 */
package com.velnoria.dongdong;

import android.os.Bundle;

public class MyPushService
{
    private static final String TAG = "MyPushService";

    public void onNewToken(String token, Bundle bundle) {
    }

    private void refreshedTokenToServer(String token) {
    }

    public void onTokenError(Exception e) {

    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
