/*
 * Forwards IM server connection events to the cast client, the session's public connect listener
 * and the auth manager. Success and failure each report a connection-end result to the client, 0
 * on success and 1 on failure, before the listener is told. A failure also restarts the IM task,
 * and a restart request only asks the client to reconnect.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

class ConnectStateListener implements OnConnectServerListener {
    final PublicCastClient client;

    ConnectStateListener(PublicCastClient client) {
        this.client = client;
    }

    @Override
    public void onConnectSuccess() {
        SinkLog.i("IM_PublicCastClient", "onConnectSuccess");
        client.reportConnectEnd2(0);
        if (Session.getInstance().mPublicConnectListener != null)
            Session.getInstance().mPublicConnectListener.onConnect();
    }

    @Override
    public void onAuthCallback(String arg) {
        SinkLog.i("IM_PublicCastClient", "onAuthCallback");
        try {
            // optInt yields 0 when "code" is missing, so only an explicit code of 2 starts the IM
            // task; malformed JSON is caught and only logged.
            int code = new JSONObject(arg).optInt("code");
            SinkLog.i("IM_PublicCastClient", "authResult,code: " + code);
            if (code == 2) {
                AuthSdkManager authSdkManager = AuthSdkManager.getInstance();
                if (authSdkManager != null)
                    authSdkManager.startImTask();
            }
        } catch (Exception e) {
            SinkLog.w("IM_PublicCastClient", e);
        }
    }

    @Override
    public void onRestart() {
        SinkLog.i("IM_PublicCastClient", "onRestart");
        // No connect result is reported here; success or failure of the reconnect arrives through
        // the two callbacks above.
        client.reconnect();
    }

    @Override
    public void onConnectFailed() {
        SinkLog.i("IM_PublicCastClient", "onConnectFailed");
        client.reportConnectEnd2(1);
        AuthSdkManager.getInstance().startImTask();
        if (Session.getInstance().mPublicConnectListener != null)
            Session.getInstance().mPublicConnectListener.onConnectFailed();
    }
}
