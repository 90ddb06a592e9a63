/*
 * Reacts to the end of audio playback for a MultipleAudioPlayer. It sets the session audio status
 * to 5 and the player state to 3, cancels the audio load timeout, has the music controller hide
 * after 2000 ms, and stops the music player. For castType 1 casts with a controller, it also
 * queues TASK_WAIT_NEW_MUSIC for 1000 ms with the player's timeoutTask.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class AudioCompletionListener implements IPlayer.OnCompletionListener {
    final MultipleAudioPlayer player;
    final OutParameters parameters;

    AudioCompletionListener(MultipleAudioPlayer player, OutParameters parameters) {
        this.player = player;
        this.parameters = parameters;
    }

    @Override
    public void onCompletion(IPlayer iPlayer) {
        SinkLog.i("MultipleAudioPlayer", "onCompletion");
        Session.getInstance().mAudioPlayerStatus = 5;
        this.player.playerState = 3;
        this.player.timer.cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        if (this.player.musicController != null) {
            this.player.musicController.delayHide(2000);
        }
        this.player.stopMusicPlayer(true, false);
        if (this.parameters.castType == 1 && this.player.musicController != null) {
            this.player.timer.addTask(TimeOutCheckUtil.TASK_WAIT_NEW_MUSIC, 1000L, this.player.timeoutTask);
        }
    }
}
