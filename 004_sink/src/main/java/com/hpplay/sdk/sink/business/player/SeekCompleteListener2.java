/*
 * After a seek finishes, it restarts playback on the wrapper and pushes state 3 to the business
 * manager, so play continues from the new position.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SeekCompleteListener2 implements IPlayer.OnSeekCompleteListener {
    final AudioPlayerWrapper wrapper;

    SeekCompleteListener2(AudioPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onSeekComplete(IPlayer mp) {
        SinkLog.i("AudioPlayerWrapper", "onSeekComplete");
        wrapper.start();
        BusinessManager.getInstance().updateState(3);
    }
}
