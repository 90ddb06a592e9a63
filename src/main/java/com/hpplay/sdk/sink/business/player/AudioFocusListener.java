/*
 * Handles audio focus changes for the player held by the shared AudioFocusChangeProcessor, reading
 * and writing its fields directly. Nothing happens until both mLelinkPlayer and mPlayInfo are set.
 * In one mode a loss pauses playback and a gain restarts it. In the other mode a loss mutes the
 * player unless ignoreAudioFocus() says to skip it, and a gain restores full volume.
 */
package com.hpplay.sdk.sink.business.player;

import android.media.AudioManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Reacts to audio focus changes either by pausing and resuming or by muting and unmuting,
 * depending on isHuaRenYunTong.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Shared state owner: the listener reads the player, the mode flag and the play info from it,
     * and writes isBeforePlaying back to it.
     */
    final AudioFocusChangeProcessor processor;

    AudioFocusListener(AudioFocusChangeProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both must be set, because every branch below dereferences the player, and play info
        // marks an active session.
        if (this.processor.mLelinkPlayer != null && this.processor.mPlayInfo != null) {
            SinkLog.i("AudioFocusChangeProcessor", "onAudioFocusChange focusChange: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (this.processor.isHuaRenYunTong) {
                        // Records whether audio was playing before the pause, so a later gain
                        // resumes only what was already running.
                        this.processor.isBeforePlaying = this.processor.mLelinkPlayer.isPlaying();
                        this.processor.mLelinkPlayer.pause();
                    } else if (this.processor.ignoreAudioFocus()) {
                        SinkLog.w("AudioFocusChangeProcessor", "ignore AUDIOFOCUS_LOSS");
                    } else {
                        // Mutes both channels instead of pausing, so playback position keeps
                        // advancing during the loss.
                        this.processor.mLelinkPlayer.setVolume(0.0F, 0.0F);
                    }
                    break;
                // Unlike the transient case, isBeforePlaying is not updated here, so a following gain
                // uses the value from an earlier transient loss.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (this.processor.isHuaRenYunTong) {
                        this.processor.mLelinkPlayer.pause();
                    } else if (this.processor.ignoreAudioFocus()) {
                        SinkLog.w("AudioFocusChangeProcessor", "ignore AUDIOFOCUS_LOSS");
                    } else {
                        this.processor.mLelinkPlayer.setVolume(0.0F, 0.0F);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // In pause mode a gain restarts only if isBeforePlaying is set; otherwise the
                    // player stays paused.
                    if (this.processor.isHuaRenYunTong) {
                        if (this.processor.isBeforePlaying) {
                            this.processor.mLelinkPlayer.start();
                        }
                    } else {
                        // Restores both channels to 1.0 even if ignoreAudioFocus() skipped the
                        // earlier mute, so a gain always ends up at full volume.
                        this.processor.mLelinkPlayer.setVolume(1.0F, 1.0F);
                    }
                    break;
                // Handled the same way as a full gain.
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (this.processor.isHuaRenYunTong) {
                        if (this.processor.isBeforePlaying) {
                            this.processor.mLelinkPlayer.start();
                        }
                    } else {
                        this.processor.mLelinkPlayer.setVolume(1.0F, 1.0F);
                    }
            }
        } else {
            SinkLog.i("AudioFocusChangeProcessor", "onAudioFocusChange ignore 1");
        }

    }
}
