/*
 * Runs when an asynchronous start task reports back and brings the native server up. It
 * initializes the server from bridge.mIn, applies the saved audio protocol, starts the server and
 * marks the state as starting.
 */
package com.hpplay.sdk.sink.protocol;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncRunnableListener;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BridgeServerStartListener implements AsyncRunnableListener
{
    final Bridge bridge;
    
    BridgeServerStartListener(final Bridge bridge) {
        this.bridge = bridge;
    }
    
    @Override
    public void onRunResult(final int result) {
        if (TextUtils.isEmpty(this.bridge.mIn.ip)) {
            SinkLog.w("Bridge", "startServer failed: can not get local ip");
            return;
        }
        SinkLog.online("Bridge", "startServer state: " + Session.getInstance().mServerState.get());
        // The counter is raised before init and start and reset to 0 only after both return. A
        // value left above 0 therefore counts runs that began without reaching the reset.
        Preference.getInstance().putInt("init_server_state", Preference.getInstance().getInt("init_server_state", 0) + 1);
        this.bridge._initServer(this.bridge.mIn);
        this.bridge.setAudioProtocol(Preference.getInstance().getInt("key_audio_protocol", 1));
        this.bridge._startServer();
        Session.getInstance().mServerState.set(Bridge.SERVER_STARTING);
        Preference.getInstance().putInt("init_server_state", 0);
    }
}
