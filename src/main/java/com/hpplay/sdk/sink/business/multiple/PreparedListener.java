/*
 * Runs once the player is prepared. It records isPrepared, cancels the load timeout, sets
 * maxDevices to 2, stores the audio session id, reports infoType 104 through ServerTaskManager,
 * refreshes the media info and finally starts playback.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.HandlerManager;

class PreparedListener implements IPlayer.OnPreparedListener {
    final MultipleAudioPlayer player;

    PreparedListener(MultipleAudioPlayer multipleAudioPlayer) {
        this.player = multipleAudioPlayer;
    }

    @Override
    public void onPrepared(IPlayer player) {
        SinkLog.i("MultipleAudioPlayer", "onPrepared");
        this.player.isPrepared = true;
        this.player.timeoutManager.cancelTimeout(HandlerManager.LOAD_TIMEOUT_KEY);
        SessionManager.getInstance().maxDevices = 2;
        // A failure to read the audio session id is logged and does not stop playback from
        // starting.
        try {
            this.player.playInfo.audioSessionId = player.getAudioSessionId();
        } catch (Exception e) {
            SinkLog.w("MultipleAudioPlayer", e);
        }
        CastInfo info = CreateUtils.createCastInfo(this.player.playInfo, 104);
        ServerTaskManager.getInstance().onCast(0, info);
        this.player.updateMediaInfo();
        this.player.startPlayback();
    }
}
