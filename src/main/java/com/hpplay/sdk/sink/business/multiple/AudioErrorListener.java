/*
 * Handles audio player errors for a MultipleAudioPlayer. It sets the player state to 4 and the
 * session audio status to -1, cancels the load timeout, and reports failure with a fixed code
 * string plus the player's error code. A music_play_error toast appears only for castType 1, and
 * the method always returns false.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.business.widget.ToastHelper;

class AudioErrorListener implements IPlayer.OnErrorListener {
    final MultipleAudioPlayer player;

    AudioErrorListener(MultipleAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(IPlayer iPlayer, int type, int code) {
        SinkLog.i("MultipleAudioPlayer", "onError");
        this.player.playerState = 4;
        this.player.timer.cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        Session.getInstance().mAudioPlayerStatus = -1;
        this.player.fail("100102100", String.valueOf(code));
        if (this.player.playInfo.castType == 1) {
            ToastHelper.showToast(this.player.context, Resource.getString("music_play_error"), 0);
        }
        return false;
    }
}
