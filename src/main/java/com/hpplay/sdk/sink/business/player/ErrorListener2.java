/*
 * Handles a player error. It records stop reason 4 and session status -1, and cancels the load
 * timeout. Cast type 1 reports a fixed failure code with the raw extra and shows a toast. Other
 * cast types report the code mapped from `what` together with `extra`.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.EventCodeMapper;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class ErrorListener2 implements IPlayer.OnErrorListener {
    final AudioPlayerWrapper wrapper;

    ErrorListener2(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public boolean onError(IPlayer player, int what, int extra) {
        SinkLog.i("AudioPlayerWrapper", "onError");
        this.wrapper.stopReason = 4;
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        Session.getInstance().mAudioPlayerStatus = -1;
        // Only cast type 1 gets a user-visible toast. The other path reports the failure without
        // one.
        if (this.wrapper.playInfo.castType == 1) {
            AudioPlayerWrapper.onPlayFailed(this.wrapper, "100103100", String.valueOf(extra));
            ToastHelper.showToast(this.wrapper.context, Resource.getString("music_play_error"), 0);
        } else {
            AudioPlayerWrapper.onPlayFailedWithCode(this.wrapper, EventCodeMapper.getReportCode(what), extra);
        }

        // Returns false whatever the error, so the player is told the error was not handled.
        return false;
    }
}
