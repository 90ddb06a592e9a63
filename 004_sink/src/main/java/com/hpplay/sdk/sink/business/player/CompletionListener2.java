/*
 * Handles the end of audio playback by recording the stop reason, cancelling the load timeout,
 * telling the controller to hide after 3000 ms and stopping the player. For cast type 1 with a
 * controller present, it also starts the music controller timeout task after 1000 ms, which
 * TimeoutListener handles.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.VsyncListener;

class CompletionListener2 implements IPlayer.OnCompletionListener {
    final AudioPlayerWrapper wrapper;
    final OutParameters parameters;

    CompletionListener2(AudioPlayerWrapper wrapper, OutParameters parameters) {
        this.wrapper = wrapper;
        this.parameters = parameters;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        SinkLog.i("AudioPlayerWrapper", "onCompletion");
        SessionManager.getInstance().maxDevices = 5;
        wrapper.stopReason = 3;
        // Cancelling here keeps TimeoutListener from later raising the load-timeout error for a
        // track that already finished.
        VsyncListener.getInstance().cancelTask(VsyncListener.TASK_AUDIO_LOAD);
        if (wrapper.musicController != null) {
            wrapper.musicController.hideDelayed(3000);
        }
        wrapper.stopPlayer(true, false);

        if (parameters.castType == 1) {
            if (wrapper.musicController != null) {
                VsyncListener.getInstance().startTask(VsyncListener.TASK_MUSIC_CONTROLLER, 1000,
                        wrapper.timeoutTask);
            }
        }
    }
}
