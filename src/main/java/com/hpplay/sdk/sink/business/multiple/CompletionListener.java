/*
 * On playback completion it marks the player status 3, sets SessionManager.maxDevices to 5,
 * cancels the load timeout and releases the player. When the control view is still present after
 * release and the cast is castType 1, it schedules the finish timeout.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HandlerManager;

class CompletionListener implements IPlayer.OnCompletionListener {
    final MultipleAudioPlayer player;
    final OutParameters info;

    CompletionListener(MultipleAudioPlayer multipleAudioPlayer, OutParameters outParameters) {
        this.player = multipleAudioPlayer;
        this.info = outParameters;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        SinkLog.i("MultipleAudioPlayer", "onCompletion");
        SessionManager.getInstance().maxDevices = 5;
        this.player.playStatus = 3;
        this.player.timeoutManager.cancelTimeout(HandlerManager.LOAD_TIMEOUT_KEY);
        if (this.player.controlView != null) {
            // The control view is hidden 2000 ms later rather than at once.
            this.player.controlView.hideDelayed(2000);
        }
        this.player.release(true, false);
        // controlView is checked again here because it is read after release(true, false) has run.
        // The 1000 ms finish timeout goes to the player's timeoutListener.
        if (this.info.castType == 1 && this.player.controlView != null) {
            this.player.timeoutManager.startTimeout(HandlerManager.FINISH_TIMEOUT_KEY, 1000L, this.player.timeoutListener);
        }
    }
}
