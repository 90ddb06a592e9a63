/*
 * Answers remote player-control requests for a session whose audio is not played through the media
 * player. Every playback command and query only logs and returns -1, stop and updateVolume return
 * 0, and only the state query does real work. That state is read from the shared Session's audio
 * status, and only when the audio player wrapper singleton is found by a fresh lookup.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class AudioActiveControl implements IPlayerActiveControl {
    private final String TAG = "AudioActiveControl";
    /**
     * Refreshed by checkPlayer before each state query rather than kept across calls.
     */
    private AudioPlayerWrapper mAudioPlayer = null;

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate do nothing");
        return -1;
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate");
        return -1;
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start");
        return -1;
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause");
        return -1;
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + msec);
        return -1;
    }

    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        return 0;
    }

    @Override
    public int updateVolume() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.i(TAG, "getCurrentPosition");
        return -1;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration");
        return -1;
    }

    @Override
    public int getPlayerState() {
        // Refresh first. A null wrapper means no audio player exists, so 0 (the idle value the
        // dispatcher checks for) is returned instead of the session status.
        checkPlayer();
        SinkLog.i(TAG, "getPlayerState");
        return mAudioPlayer == null ? 0 : Session.getInstance().mAudioPlayerStatus;
    }

    private void checkPlayer() {
        mAudioPlayer = AudioPlayerWrapper.getInstance();
    }
}
