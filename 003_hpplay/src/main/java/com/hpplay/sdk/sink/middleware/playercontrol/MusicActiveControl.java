/*
 * Drives music playback through the media player for remote control by combining two
 * collaborators. The play controller's music controller handles start, pause and seek bookkeeping,
 * and the audio player wrapper singleton handles seeking, position, duration and state. Each
 * working method calls checkPlayer first so both references reflect the current session, then
 * reports 0 for success and -1 when the needed collaborator is absent. Rate calls always return
 * -1, and stop and updateVolume return 0 without acting.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MusicActiveControl implements IPlayerActiveControl {
    private final String TAG = "MusicActiveControl";
    /**
     * Null whenever UISession has no play controller; refreshed by checkPlayer on each call.
     */
    private MusicPlayController mMusicController = null;
    private AudioPlayerWrapper mAudioPlayer = null;

    public PlayInfo getPlayInfo() {
        return null;
    }

    @Override
    public int setRate(float rate) {
        return -1;
    }

    @Override
    public float getRate() {
        return -1;
    }

    @Override
    public int start() {
        checkPlayer();
        int ret = 0;
        if (mMusicController == null) {
            SinkLog.i(TAG, "start invalid MusicController");
            ret = -1;
        } else {
            // start2 is called only for its effect and its outcome is not inspected, so 0 is
            // returned whenever a controller exists.
            mMusicController.start2();
        }
        return ret;
    }

    @Override
    public int pause() {
        checkPlayer();
        int ret = 0;
        if (mMusicController == null) {
            SinkLog.i(TAG, "pause invalid MusicController");
            ret = -1;
        } else {
            // Pause is routed through handleDoubleClick; as with start, 0 is returned once the
            // controller is present.
            mMusicController.handleDoubleClick();
        }
        return ret;
    }

    @Override
    public int seekTo(int msec) {
        checkPlayer();
        int ret = 0;
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "seekTo invalid MusicController");
            ret = -1;
        } else {
            // The wrapper seeks first, then the controller is told the target through preSeek.
            // With no controller the seek has still happened but -1 is returned; e.g.
            // seekTo(30000) with only the wrapper present moves playback and still reports -1.
            mAudioPlayer.seekTo(msec);
            if (mMusicController != null) {
                mMusicController.preSeek(msec);
            } else {
                ret = -1;
            }
        }
        return ret;
    }

    public int stop() {
        return 0;
    }

    @Override
    public int updateVolume() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        checkPlayer();
        int ret = 0;
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getCurrentPosition invalid mAudioPlayer");
            ret = -1;
        } else {
            ret = mAudioPlayer.getCurrentPosition();
        }
        return ret;
    }

    @Override
    public int getDuration() {
        checkPlayer();
        int ret = 0;
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getDuration invalid mAudioPlayer");
            ret = -1;
        } else {
            ret = mAudioPlayer.getDuration();
        }
        return ret;
    }

    @Override
    public int getPlayerState() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getPlayerState invalid mAudioPlayer");
            return 0;
        }
        // State comes from the shared Session field, not from the wrapper; the wrapper is only
        // checked for presence.
        return Session.getInstance().mAudioPlayerStatus;
    }

    private void checkPlayer() {
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller == null) {
            mMusicController = null;
        } else {
            mMusicController = controller.getMusicController();
        }
        mAudioPlayer = AudioPlayerWrapper.getInstance();
    }
}
