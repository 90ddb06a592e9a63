/*
 * Completes audio preparation for a MultipleAudioPlayer. It sets completed, cancels the load
 * timeout and marks the session audio status 2, then records the player's audio session id before
 * dispatching the prepare status, reporting success and resuming. A failure to read the session id
 * is only logged, so the remaining steps still run.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class AudioPreparedListener implements IPlayer.OnPreparedListener {
    final MultipleAudioPlayer player;

    AudioPreparedListener(MultipleAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        SinkLog.i("MultipleAudioPlayer", "onPrepared");
        this.player.completed = true;
        this.player.timer.cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        Session.getInstance().mAudioPlayerStatus = 2;
        try {
            // Set before dispatchPrepare, so its receivers get playInfo with the id already
            // filled.
            this.player.playInfo.audioSessionId = iPlayer.getAudioSessionId();
        } catch (Exception e) {
            SinkLog.w("MultipleAudioPlayer", e);
        }
        StatusDispatcher.getInstance().dispatchPrepare(this.player.playInfo);
        this.player.reportSuccess();
        this.player.resumeFromCastControl();
    }
}
