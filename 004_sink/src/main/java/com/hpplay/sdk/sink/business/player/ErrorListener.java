/*
 * Reacts to a player error by recording the stop reason, cancelling the audio load timeout and
 * reporting the failure. Cast type 1 reports a fixed code and shows a short localized toast. Other
 * cast types map the player's what value to a code and pass extra along with it.
 */
package com.hpplay.sdk.sink.business.player;

import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ErrorCodeMapper;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.VsyncListener;

class ErrorListener implements IPlayer.OnErrorListener {
    final AudioPlayerWrapper wrapper;

    ErrorListener(AudioPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public boolean onError(IPlayer mp, int what, int extra) {
        SinkLog.i("AudioPlayerWrapper", "onError");
        wrapper.stopReason = 4;
        VsyncListener.getInstance().cancelTask(VsyncListener.TASK_AUDIO_LOAD);
        SessionManager.getInstance().maxDevices = -1;
        if (wrapper.playInfo.castType == 1) {
            wrapper.handleError("100103100");
            ToastUtil.show(wrapper.context, Resource.getString("music_play_error"), Toast.LENGTH_SHORT);
        } else {
            // ErrorCodeMapper turns the raw what value into the code string reported with extra.
            String error = ErrorCodeMapper.getErrorCode(what);
            wrapper.handleErrorWithCode(error, extra);
        }
        // Returns false on both branches.
        return false;
    }
}
