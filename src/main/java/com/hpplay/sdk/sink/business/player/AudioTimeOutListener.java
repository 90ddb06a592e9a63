/*
 * Handles two timeout tasks for the audio wrapper, acting only when the result is 3, which is the
 * result logged as a timeout. When waiting for new music times out, the music controller is
 * finished. When audio loading times out, a music error is raised with a fixed code.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;

class AudioTimeOutListener implements TimeOutListener {
    final AudioPlayerWrapper wrapper;

    AudioTimeOutListener(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public void onTimeOut(String taskName, int result) {
        if (TimeOutCheckUtil.ID_WAIT_NEW_MUSIC.equals(taskName)) {
            if (result == 3) {
                SinkLog.i("AudioPlayerWrapper", "onTimeOut RESULT_TIMEOUT");
                this.wrapper.finishMusicController();
            }
        } else if (TimeOutCheckUtil.ID_TIMEOUT_AUDIO.equals(taskName) && result == 3) {
            SinkLog.w("AudioPlayerWrapper", "audio load timeout");
            // The code string is passed on as-is, without being interpreted here.
            this.wrapper.makeMusicError("100103101");
        }

    }
}
