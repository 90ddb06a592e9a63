/*
 * Reacts to the player becoming prepared. It dispatches the prepare status, marks the wrapper
 * prepared, cancels the load timeout, sets session status 2 and reports success. Mirror casts
 * (type 2) also get cast control applied and a time tick started. The control manager is then told
 * about the cast's preparation and duration, and given its info.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class PreparedListener implements IPlayer.OnPreparedListener {
    final AudioPlayerWrapper wrapper;

    PreparedListener(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public void onPrepared(IPlayer player) {
        SinkLog.i("AudioPlayerWrapper", "onPrepared");
        StatusDispatcher.getInstance().dispatchPrepare(this.wrapper.playInfo);
        this.wrapper.isPrepared = true;
        // Preparation ends the load wait, so the audio timeout must not fire afterwards.
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        Session.getInstance().mAudioPlayerStatus = 2;
        this.wrapper.reportSuccess();
        if (this.wrapper.playInfo.castType == 2) {
            SinkLog.i("AudioPlayerWrapper", "onPrepared by mirror");
            this.wrapper.applyCastControl();
            this.wrapper.startTimeTick();
        }

        ControlManager.getInstance().notifyCastPrepared(this.wrapper.playInfo,
                player.getDuration());
        ControlManager.getInstance().notifyCastInfo(this.wrapper.playInfo);
    }
}
