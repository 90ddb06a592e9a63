/*
 * Runs once the player has prepared the audio. It tells the server task manager about the cast
 * with a CastInfo built from playInfo, marks the wrapper started, cancels the load timeout and
 * reports success. Mirror-sourced audio (cast type 2) resumes through the cast control path.
 * Finally, the control manager receives the duration and a prepared notice.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.VsyncListener;

class PreparedListener implements IPlayer.OnPreparedListener {
    final AudioPlayerWrapper wrapper;

    PreparedListener(AudioPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onPrepared(IPlayer mediaPlayer) {
        SinkLog.i("AudioPlayerWrapper", "onPrepared");
        CastInfo switchInfo = CreateUtils.createCastInfo(wrapper.playInfo, 104);
        ServerTaskManager.getInstance().onCast(0, switchInfo);

        wrapper.started = true;
        // Cancelling after a successful prepare keeps TimeoutListener from raising the
        // load-timeout error.
        VsyncListener.getInstance().cancelTask(VsyncListener.TASK_AUDIO_LOAD);
        SessionManager.getInstance().maxDevices = 2;
        wrapper.reportSuccess();
        if (wrapper.playInfo.castType == 2) {
            // 镜像转音频播放
            SinkLog.i("AudioPlayerWrapper", "onPrepared by mirror");
            wrapper.resumeFromCastControl();
        }
        // The duration is read from the player passed to this callback, after it has prepared.
        ControlManager.getInstance().updateDuration(wrapper.playInfo, mediaPlayer.getDuration());
        ControlManager.getInstance().notifyPrepared(wrapper.playInfo);
    }
}
