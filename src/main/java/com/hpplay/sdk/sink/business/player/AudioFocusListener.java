package com.hpplay.sdk.sink.business.player;

import android.media.AudioManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Reacts to audio focus changes either by pausing and resuming or by muting and unmuting,
 * depending on pauseOnFocusLoss.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioFocusChangeProcessor processor;

    AudioFocusListener(AudioFocusChangeProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Events that arrive before a player and parameters exist, or after they are cleared, are
        // logged and dropped.
        if (this.processor.player != null && this.processor.outParameters != null) {
            SinkLog.i("AudioFocusChangeProcessor", "onAudioFocusChange focusChange: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (this.processor.pauseOnFocusLoss) {
                        // Remembers whether playback was running, so that a later gain only
                        // restarts what this loss paused.
                        this.processor.focusIgnored = this.processor.player.isPlaying();
                        this.processor.player.pause();
                    } else if (this.processor.shouldIgnoreAudioFocus()) {
                        SinkLog.w("AudioFocusChangeProcessor", "ignore AUDIOFOCUS_LOSS");
                    } else {
                        this.processor.player.setVolume(0.0F, 0.0F);
                    }
                    break;
                // Unlike the transient case, focusIgnored is not updated here, so a following gain
                // uses the value from an earlier transient loss.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (this.processor.pauseOnFocusLoss) {
                        this.processor.player.pause();
                    } else if (this.processor.shouldIgnoreAudioFocus()) {
                        SinkLog.w("AudioFocusChangeProcessor", "ignore AUDIOFOCUS_LOSS");
                    } else {
                        this.processor.player.setVolume(0.0F, 0.0F);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // In pause mode a gain restarts only if focusIgnored is set; otherwise the
                    // player stays paused.
                    if (this.processor.pauseOnFocusLoss) {
                        if (this.processor.focusIgnored) {
                            this.processor.player.start();
                        }
                    } else {
                        this.processor.player.setVolume(1.0F, 1.0F);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (this.processor.pauseOnFocusLoss) {
                        if (this.processor.focusIgnored) {
                            this.processor.player.start();
                        }
                    } else {
                        this.processor.player.setVolume(1.0F, 1.0F);
                    }
            }
        } else {
            SinkLog.i("AudioFocusChangeProcessor", "onAudioFocusChange ignore 1");
        }

    }
}
