/*
 * Runnable posted by the VolumeControl constructor to the main looper; when run it fetches the
 * audio system service through that control's context and stores it there.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.media.AudioManager;

class AudioManagerInitializer implements Runnable {
    final VolumeControl volumeControl;

    AudioManagerInitializer(VolumeControl volumeControl) {
        this.volumeControl = volumeControl;
    }

    @Override
    public void run() {
        volumeControl.mAudioManager = (AudioManager) volumeControl.mContext.getSystemService(Context.AUDIO_SERVICE);
    }
}
