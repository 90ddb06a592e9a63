/*
 * Reacts to a MultipleAudioPlayer timeout. When code 3 fires for the finish key, playback is
 * finished; when it fires for the load key, error "100102100" is reported. Any other tag or code
 * is ignored.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HandlerManager;
import com.hpplay.sdk.sink.util.PlayTimeoutTask;

class AudioTimeoutListener implements PlayTimeoutTask {
    final MultipleAudioPlayer player;

    AudioTimeoutListener(MultipleAudioPlayer multipleAudioPlayer) {
        this.player = multipleAudioPlayer;
    }

    @Override
    public void onTimeOut(String tag, int code) {
        if (HandlerManager.FINISH_TIMEOUT_KEY.equals(tag)) {
            if (code == 3) {
                SinkLog.i("MultipleAudioPlayer", "onTimeOut RESULT_TIMEOUT");
                this.player.finishPlay();
            }
        } else if (HandlerManager.LOAD_TIMEOUT_KEY.equals(tag) && code == 3) {
            SinkLog.w("MultipleAudioPlayer", "audio load timeout");
            this.player.reportError("100102100");
        }
    }
}
