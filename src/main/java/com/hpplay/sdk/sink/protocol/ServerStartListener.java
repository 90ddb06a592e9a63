/*
 * Runs when the async server-start task finishes and ignores its result code. Without a local IP
 * in bridge.mIn it gives up; otherwise it initializes the server from mIn, sets the audio protocol
 * and starts it. init_server_state is incremented before _initServer and reset to 0 only after
 * _startServer returns, so it stays non-zero when a start does not finish.
 */
package com.hpplay.sdk.sink.protocol;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncRunnableListener;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ServerStartListener implements AsyncRunnableListener {

    final Bridge bridge;

    ServerStartListener(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onRunResult(int result) {
        if (TextUtils.isEmpty(bridge.mIn.ip)) {
            SinkLog.w("Bridge", "startServer failed: can not get local ip");
            return;
        }
        SinkLog.i("Bridge", "startServer state: " + Session.getInstance().mServerState.get());
        int initState = Preference.getInstance().getInt("init_server_state", 0);
        Preference.getInstance().putInt("init_server_state", initState + 1);
        bridge._initServer(bridge.mIn);
        // Uses audio protocol 1 when no preference is stored.
        bridge.setAudioProtocol(Preference.getInstance().getInt("key_audio_protocol", 1));
        bridge._startServer();
        Session.getInstance().mServerState.set(1);
        Preference.getInstance().putInt("init_server_state", 0);
    }
}
