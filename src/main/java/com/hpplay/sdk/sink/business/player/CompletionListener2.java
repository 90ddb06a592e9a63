/*
 * Finishes a completed audio playback. It sets session status 5 and stop reason 3, cancels the
 * audio load timeout, and schedules the controller to close after 3000 ms. It then stops the
 * wrapper. For cast type 1, when a controller still exists, it also starts a 1000 ms wait for the
 * next track, using the wrapper's timeout callback.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class CompletionListener2 implements IPlayer.OnCompletionListener {
    final AudioPlayerWrapper wrapper;
    final OutParameters parameters;

    CompletionListener2(AudioPlayerWrapper audioPlayerWrapper, OutParameters outParameters) {
        this.wrapper = audioPlayerWrapper;
        this.parameters = outParameters;
    }

    @Override
    public void onCompletion(IPlayer player) {
        SinkLog.i("AudioPlayerWrapper", "onCompletion");
        Session.getInstance().mAudioPlayerStatus = 5;
        this.wrapper.stopReason = 3;
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        if (this.wrapper.musicController != null) {
            this.wrapper.musicController.dismissDelayed(3000);
        }

        // The stop runs before the wait task is armed. The controller check below is made after
        // the stop, so the wait starts only if the controller is still non-null at that point.
        this.wrapper.stop3(true, false);
        if (parameters.castType == 1 && this.wrapper.musicController != null) {
            TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.TASK_WAIT_NEW_MUSIC, 1000L, this.wrapper.timeoutCallback);
        }

    }
}
