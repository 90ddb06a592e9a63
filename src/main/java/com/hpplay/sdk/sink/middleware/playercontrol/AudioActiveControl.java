/*
 * Answers player requests for non-URL audio casts, where only the state query does real work.
 * Every other control and query returns -1, while stop and updateVolume report 0 without acting.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 音频的主动请求
 */
public class AudioActiveControl implements IPlayerActiveControl {
    private final String TAG = "AudioActiveControl";
    private AudioPlayerWrapper mAudioPlayer = null;

    public AudioActiveControl() {

    }

    @Override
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

    @Override
    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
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

    /**
     * Re-reads the AudioPlayerWrapper singleton on each call; with no wrapper it returns 0,
     * otherwise the audio status kept in Session rather than a value asked of the player.
     */
    @Override
    public int getPlayerState() {
        checkPlayer();
        SinkLog.i(TAG, "getPlayerState");
        return mAudioPlayer == null ? 0 : Session.getInstance().mAudioPlayerStatus;
    }

    /**
     * Refreshes the cached wrapper so the state query never relies on a player taken from an
     * earlier call.
     */
    private void checkPlayer() {
        mAudioPlayer = AudioPlayerWrapper.getInstance();
    }

    @Override
    public int updateVolume() {
        return 0;
    }
}
