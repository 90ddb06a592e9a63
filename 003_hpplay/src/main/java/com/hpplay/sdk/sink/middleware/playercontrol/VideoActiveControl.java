/*
 * Controls media-player video for remote requests by acting on the player view held by the current
 * play controller. Start, pause, seek, position, duration and state refresh the view through
 * checkPlayerView and delegate to it, while setRate and getRate look the controller up inline. A
 * missing controller or view gives -1 for commands and rate, but 0 for position, duration and
 * state queries. Stop and updateVolume return 0 without acting.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VideoActiveControl implements IPlayerActiveControl {
    private final String TAG = "VideoActiveControl";
    /**
     * Written by checkPlayerView before each use; the rate methods use a local lookup and leave it
     * untouched.
     */
    private AbsPlayerView mPlayerView;

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float rate) {
        PlayController controller = UISession.getInstance().getPlayController();
        SinkLog.i(TAG, "setRate " + rate + "   " + controller);
        if (controller != null) {
            AbsPlayerView playerView = controller.getPlayerView();
            // Success needs both a view and a true result from setPlaySpeed. For example,
            // setRate(1.5f) with a controller but no view logs the warning and returns -1.
            if (playerView != null && playerView.setPlaySpeed(rate)) {
                return 0;
            }
            SinkLog.w(TAG, "setRate ignore, invalid playerView");
        }
        return -1;
    }

    @Override
    public float getRate() {
        PlayController controller = UISession.getInstance().getPlayController();
        SinkLog.i(TAG, "getRate    " + controller);
        if (controller != null) {
            AbsPlayerView playerView = controller.getPlayerView();
            if (playerView != null) {
                // The view's current speed is returned as is; -1 only signals a missing controller
                // or view.
                return playerView.getSpeed();
            } else {
                SinkLog.w(TAG, "getRate ignore, invalid playerView");
            }
        }
        return -1;
    }

    @Override
    public int start() {
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        return (mPlayerView != null && mPlayerView.start()) ? 0 : -1;
    }

    @Override
    public int pause() {
        checkPlayerView();
        SinkLog.i(TAG, "pause " + mPlayerView);
        return (mPlayerView != null && mPlayerView.pause()) ? 0 : -1;
    }

    @Override
    public int seekTo(int msec) {
        checkPlayerView();
        SinkLog.i(TAG, "seekTo " + msec + " " + mPlayerView);
        int ret = 0;
        if (mPlayerView == null) {
            ret = -1;
        } else {
            // The view's seek outcome is not checked, so any present view yields 0.
            mPlayerView.seekTo(msec);
        }
        return ret;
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
        checkPlayerView();
        SinkLog.i(TAG, "getCurrentPosition " + mPlayerView);
        // A missing view gives 0 here, not -1 as in the command methods; the same holds for
        // duration and state below.
        return mPlayerView == null ? 0 : mPlayerView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        checkPlayerView();
        SinkLog.i(TAG, "getDuration " + mPlayerView);
        return mPlayerView == null ? 0 : mPlayerView.getDuration();
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        SinkLog.i(TAG, "getPlayerState " + mPlayerView);
        return mPlayerView == null ? 0 : mPlayerView.getCurrentState();
    }

    private void checkPlayerView() {
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller == null) {
            mPlayerView = null;
        } else {
            mPlayerView = controller.getPlayerView();
        }
    }
}
