/*
 * Handles a player error. It sets status 4 and maxDevices to -1, cancels the load timeout and
 * reports error "100102100". For castType 1 casts it also shows a short music_play_error toast.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HandlerManager;
import com.hpplay.sdk.sink.util.Resource;

class ErrorListener implements IPlayer.OnErrorListener {
    final MultipleAudioPlayer player;

    ErrorListener(MultipleAudioPlayer multipleAudioPlayer) {
        this.player = multipleAudioPlayer;
    }

    @Override
    public boolean onError(IPlayer mp, int what, int extra) {
        SinkLog.i("MultipleAudioPlayer", "onError");
        this.player.playStatus = 4;
        this.player.timeoutManager.cancelTimeout(HandlerManager.LOAD_TIMEOUT_KEY);
        SessionManager.getInstance().maxDevices = -1;
        this.player.reportError("100102100");
        if (this.player.playInfo.castType == 1) {
            ToastUtil.show(this.player.context, Resource.getString("music_play_error"), 0);
        }
        // Returns false on every error, so the error is reported as not handled.
        return false;
    }
}
