/*
 * Responds to player info events. For what 701 it sets SessionManager.maxDevices to 4. For what
 * 702 it resumes playback, or keeps it paused while the control view is seeking, and updates the
 * view's play state. Other codes are only logged.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class InfoListener implements IPlayer.OnInfoListener {
    final MultipleAudioPlayer player;

    InfoListener(MultipleAudioPlayer multipleAudioPlayer) {
        this.player = multipleAudioPlayer;
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        SinkLog.i("MultipleAudioPlayer", "onInfo: what/extra: " + what + "/" + extra);
        if (what == 701) {
            SessionManager.getInstance().maxDevices = 4;
        } else if (what == 702) {
            // Starting playback here while the user is still seeking would jump away from the
            // chosen position. The player is therefore paused and the view shows state 4;
            // otherwise it starts and shows state 3.
            if (this.player.controlView != null && this.player.controlView.isSeeking()) {
                SinkLog.i("MultipleAudioPlayer", "mInfoListener pause player because isSeeking now");
                this.player.pause();
                if (this.player.controlView != null) {
                    this.player.controlView.updatePlayState(4);
                }
            } else {
                this.player.start();
                if (this.player.controlView != null) {
                    this.player.controlView.updatePlayState(3);
                }
            }
        }
        // Returns true for every event, including ones it ignores.
        return true;
    }
}
