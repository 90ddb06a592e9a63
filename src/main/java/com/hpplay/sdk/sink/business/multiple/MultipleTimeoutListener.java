/*
 * Routes timer expiries for a MultipleAudioPlayer by tag. With timeOutType 3, the
 * wait-for-new-music tag finishes the music controller and the audio timeout tag raises an audio
 * error with a fixed code. Any other tag or timeout type is ignored.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;

class MultipleTimeoutListener implements TimeOutListener {
    final MultipleAudioPlayer player;

    MultipleTimeoutListener(MultipleAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onTimeOut(String tag, int timeOutType) {
        if (TimeOutCheckUtil.ID_WAIT_NEW_MUSIC.equals(tag)) {
            if (timeOutType == 3) {
                SinkLog.i("MultipleAudioPlayer", "onTimeOut RESULT_TIMEOUT");
                this.player.finishMusicController();
            }
        } else if (TimeOutCheckUtil.ID_TIMEOUT_AUDIO.equals(tag) && timeOutType == 3) {
            SinkLog.w("MultipleAudioPlayer", "audio load timeout");
            this.player.makeAudioError("100102100");
        }
    }
}
