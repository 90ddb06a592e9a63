/*
 * Receives IM connection events for PublicCastClient. A successful connect is only logged. An auth
 * reply with code 2 and a connect failure both call AuthManager.startIMTask, and a restart event
 * makes the client reconnect.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

class PublicCastConnectListener implements OnConnectServerListener {
    final PublicCastClient client;

    PublicCastConnectListener(PublicCastClient client) {
        this.client = client;
    }

    public void onConnectSuccess() {
        SinkLog.i("IM_PublicCastClient", "onConnectSuccess");
    }

    public void onAuthCallback(String result) {
        SinkLog.i("IM_PublicCastClient", "onAuthCallback");
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 for a missing code, so that case starts nothing.
            int code = jsonObject.optInt("code");
            SinkLog.i("IM_PublicCastClient", "authResult,code: " + code);
            if (code == 2) {
                AuthManager authManager = AuthManager.getInstance();
                if (authManager != null) {
                    authManager.startIMTask();
                }
            }
        } catch (Exception e) {
            SinkLog.w("IM_PublicCastClient", e);
        }
    }

    public void onRestart() {
        SinkLog.i("IM_PublicCastClient", "onRestart");
        client.reconnect();
    }

    public void onConnectFailed() {
        SinkLog.i("IM_PublicCastClient", "onConnectFailed");
        // Unlike the auth path, this path has no null check on the AuthManager instance.
        AuthManager.getInstance().startIMTask();
    }
}
