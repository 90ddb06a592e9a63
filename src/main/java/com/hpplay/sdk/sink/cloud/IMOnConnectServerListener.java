/*
 * Receives connection events from the IM SDK and reports how long the connect attempt took. It
 * passes each outcome on to AuthSDK, PublicCastClient and the public connect listener held in
 * Session. Success releases the IM lookup task, failure asks AuthSDK for a new server lookup, and
 * restart reconnects the cast client.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class IMOnConnectServerListener implements OnConnectServerListener {
    private static final String TAG = "IM_IMOnConnectServerListener";
    /**
     * Start time in ms of the attempt being timed; 0 means already reported, so only the first end
     * event on this listener is timed.
     */
    private long mConnectTime;

    public IMOnConnectServerListener(long connectTime) {
        SinkLog.i(TAG, "IMOnConnectServerListener,connectTime: " + connectTime);
        mConnectTime = connectTime;
    }

    @Override
    public void onConnectSuccess() {
        SinkLog.i(TAG, "onConnectSuccess");
        reportConnectEnd(0);
        AuthSDK.getInstance().IMTaskRelease();
        if (Session.getInstance().mPublicConnectListener != null) {
            Session.getInstance().mPublicConnectListener.onConnect();
        }
    }

    @Override
    public void onAuthCallback(String result) {
        SinkLog.i(TAG, "onAuthCallback");
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 when "code" is absent, and only code 2 triggers a fresh lookup via
            // getIMRoot(false); text that is not JSON is caught and logged.
            int code = jsonObject.optInt("code");
            SinkLog.i(TAG, "authResult,code: " + code);
            if (code == 2) {
                AuthSDK authSDK = AuthSDK.getInstance();
                if (authSDK != null) authSDK.getIMRoot(false);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public void onRestart() {
        SinkLog.i(TAG, "onRestart");
        reportConnectEnd(1);
        PublicCastClient.getInstance().reconnect();
    }

    @Override
    public void onConnectFailed() {
        SinkLog.i(TAG, "onConnectFailed");
        reportConnectEnd(1);
        // Starts a new lookup with true, unlike the false passed from the auth callback.
        AuthSDK.getInstance().getIMRoot(true);
        if (Session.getInstance().mPublicConnectListener != null) {
            Session.getInstance().mPublicConnectListener.onConnectFailed();
        }
    }

    /**
     * result is 0 for success and 1 for failure or restart. Elapsed time is now minus
     * mConnectTime, e.g. a start at 1000 and a call at 4500 report 3500 ms. Zeroing mConnectTime
     * afterwards makes later events skip the report.
     */
    private void reportConnectEnd(final int result) {
        if (!Feature.isSupportImMonitor()) return;
        if (mConnectTime == 0) return;
        long currentTime = System.currentTimeMillis();
        long time = currentTime - mConnectTime;
        ImEventReporter.getInstance().reportConnectEnd(CloudAPI.sIMRoot, time, result);
        mConnectTime = 0;
    }
}
