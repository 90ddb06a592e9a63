/*
 * Dispatches timeouts from VsyncListener tasks. Step 3 of the music controller task finishes the
 * controller, and step 3 of the audio load task reports a fixed error code on the wrapper. Any
 * other name or step does nothing.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.PlayTimeoutTask;
import com.hpplay.sdk.sink.util.VsyncListener;

class TimeoutListener implements PlayTimeoutTask {
    final AudioPlayerWrapper wrapper;

    TimeoutListener(AudioPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onTimeOut(String name, int step) {
        if (VsyncListener.TASK_MUSIC_CONTROLLER.equals(name)) {
            if (step == 3) {
                SinkLog.i("AudioPlayerWrapper", "onTimeOut RESULT_TIMEOUT");
                wrapper.finishMusicController();
            }
        } else if (VsyncListener.TASK_AUDIO_LOAD.equals(name)) {
            if (step == 3) {
                SinkLog.w("AudioPlayerWrapper", "audio load timeout");
                wrapper.handleError("100103101");
            }
        }
    }
}
