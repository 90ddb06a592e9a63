/*
 * Adapts player-control requests to whatever video player view the global play controller holds at
 * the moment of the call. Each method looks the controller up again through UILife. The rate
 * methods fetch the view into a local variable, while start, pause, seek and the query methods
 * refresh the cached mPlayerView through checkPlayerView first. Commands return 0 on success and
 * -1 when no view exists or the view refuses; position, duration and state queries fall back to 0.
 * Volume, play info and stop never touch a player.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VideoActiveControl implements IPlayerActiveControl {
    private final String TAG = "VideoActiveControl";
    /**
     * Overwritten by checkPlayerView at the start of every method that reads it; null whenever
     * there is no controller or no video player.
     */
    private AbsPlayerView mPlayerView;

    @Override
    public int updateVolume() {
        // Always reports 0 without consulting any player.
        return 0;
    }

    /**
     * 设置视频的播放速度
     *
     * @param playRate 视频播放速度
     * @return 返回-1为错误
     */
    @Override
    public int setRate(float playRate) {
        PlayController playController = UILife.getInstance().getPlayController();
        SinkLog.i(TAG, "setRate " + playRate + "   " + playController);
        if (playController != null) {
            AbsPlayerView playerView = playController.getVideoMediaPlayer();
            // A view that exists but whose setSpeed returns false also falls through to the
            // warning and the -1 result.
            if (playerView != null && playerView.setSpeed(playRate)) {
                return 0;
            }
            SinkLog.w(TAG, "setRate ignore, invalid playerView");
        }
        return -1;
    }

    /**
     * 查询当前播放器的播放速度
     *
     * @return 返回-1为失败
     */
    @Override
    public float getRate() {
        PlayController playController = UILife.getInstance().getPlayController();
        SinkLog.i(TAG, "getRate    " + playController);
        if (playController != null) {
            AbsPlayerView playerView = playController.getVideoMediaPlayer();
            if (playerView != null) {
                // The view's own speed is returned unchanged; -1f is used only when no controller
                // or view can be found.
                return playerView.getSpeed();
            } else {
                SinkLog.w(TAG, "getRate ignore, invalid playerView");
            }
        }
        return -1f;
    }

    /**
     * This method is not used at this time.
     */
    @Override
    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    /**
     * 开始播放影片
     *
     * @return 返回0为正常
     */
    @Override
    public int start() {
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        if (mPlayerView == null) {
            return -1;
        }
        if (mPlayerView.start()) {
            return 0;
        }
        return -1;
    }


    /**
     * 暂停播放影片
     *
     * @return 返回0为正常
     */
    @Override
    public int pause() {
        checkPlayerView();
        SinkLog.i(TAG, "pause " + mPlayerView);
        if (mPlayerView == null) {
            return -1;
        }
        if (mPlayerView.pause()) {
            return 0;
        }
        return -1;
    }

    /**
     * 不执行任何操作
     *
     * @return 0
     */
    @Override
    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        return 0;
    }

    /**
     * 直接跳转到指定播放时间
     *
     * @param seekTime
     * @return 0正常
     */
    @Override
    public int seekTo(int seekTime) {
        checkPlayerView();
        SinkLog.i(TAG, "seekTo " + seekTime + " " + mPlayerView);
        if (mPlayerView == null) {
            return -1;
        }
        // The seek result is not examined, so 0 here only means that a view was present.
        mPlayerView.seekTo(seekTime);
        return 0;
    }

    /**
     * 查询当前播放位置
     *
     * @return 无播放器时返回0
     */
    @Override
    public int getCurrentPosition() {
        checkPlayerView();
        SinkLog.i(TAG, "getCurrentPosition " + mPlayerView);
        if (mPlayerView == null) {
            // With no view this 0 looks the same as a real position at the very start of playback.
            return 0;
        }
        return mPlayerView.getCurrentPosition();
    }

    /**
     * 查询总时长
     *
     * @return 无播放器时返回0
     */
    @Override
    public int getDuration() {

        checkPlayerView();
        SinkLog.i(TAG, "getDuration " + mPlayerView);
        if (mPlayerView == null) {
            return 0;
        }
        return mPlayerView.getDuration();
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        SinkLog.i(TAG, "getPlayerState " + mPlayerView);
        if (mPlayerView == null) {
            // Falls back to 0 rather than -1, like the other query methods.
            return 0;
        }
        return mPlayerView.getState();
    }

    /**
     * Re-reads the controller on every call, so the cached view is dropped as soon as the
     * controller goes away, and it follows any change of video player.
     */
    private void checkPlayerView() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            mPlayerView = null;
        } else {
            mPlayerView = playController.getVideoMediaPlayer();
        }
    }

}
