/*
 * Controls URL audio casts through two objects refreshed on every call: the music controller from
 * UILife's play controller and the AudioPlayerWrapper singleton. Start and pause go to the music
 * controller, position and duration come from the wrapper, and the state comes from Session's
 * audio status. Rate, play info, stop and volume are not handled here.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 音乐主动请求
 */
public class MusicActiveControl implements IPlayerActiveControl {
    private final String TAG = "MusicActiveControl";
    private MusicPlayController mMusicController = null;
    private AudioPlayerWrapper mAudioPlayer = null;

    public MusicActiveControl() {

    }

    @Override
    public int start() {
        checkPlayer();
        if (mMusicController == null) {
            SinkLog.i(TAG, "start invalid MusicController");
            return -1;
        }
        // The controller's start gives no result that is used here, so 0 is reported whenever a
        // controller exists.
        mMusicController.start();
        return 0;
    }

    @Override
    public int pause() {
        checkPlayer();
        if (mMusicController == null) {
            SinkLog.i(TAG, "pause invalid MusicController");
            return -1;
        }
        mMusicController.pause();
        return 0;
    }

    @Override
    public int seekTo(int pos) {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "seekTo invalid MusicController");
            return -1;
        }
        // The wrapper seeks first and the controller is then told the new position; with no
        // controller the seek has still been issued but -1 is returned.
        mAudioPlayer.seekTo(pos);
        if (mMusicController == null) {
            return -1;
        }
        mMusicController.setPosition(pos);
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getCurrentPosition invalid mAudioPlayer");
            return -1;
        }
        return mAudioPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getDuration invalid mAudioPlayer");
            return -1;
        }
        return mAudioPlayer.getDuration();
    }

    @Override
    public int getPlayerState() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getPlayerState invalid mAudioPlayer");
            return 0;
        }
        // Needs only the wrapper to exist; the value itself is read from Session, not from the
        // player.
        return Session.getInstance().mAudioPlayerStatus;
    }

    /**
     * Both fields are overwritten on each call; the controller becomes null when UILife has no
     * play controller, independently of the wrapper.
     */
    private void checkPlayer() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            mMusicController = null;
        } else {
            mMusicController = playController.getMusicController();
        }
        mAudioPlayer = AudioPlayerWrapper.getInstance();
    }


    @Override
    public PlayInfo getPlayInfo() {
        return null;
    }

    @Override
    public float getRate() {
        return -1;
    }

    @Override
    public int setRate(float rate) {
        return -1;
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public int updateVolume() {
        return 0;
    }
}
