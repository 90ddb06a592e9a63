/*
 * On seek completion, restarts the wrapper's playback and asks the UI to update with code 3.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SeekCompleteListener2 implements IPlayer.OnSeekCompleteListener {
    final AudioPlayerWrapper wrapper;

    SeekCompleteListener2(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public void onSeekComplete(IPlayer player) {
        SinkLog.i("AudioPlayerWrapper", "onSeekComplete");
        this.wrapper.start();
        UILife.getInstance().updateUI(3);
    }
}
