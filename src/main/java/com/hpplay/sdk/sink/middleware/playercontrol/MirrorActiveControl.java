/*
 * Handles mirroring casts by reaching the video player view through the play controller held by
 * UILife, looked up again on every start, pause and state call. Position, duration, rate, seek and
 * play info are not supported and return -1 or null. stop and updateVolume return 0 without
 * acting.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 镜像主动请求
 */
public class MirrorActiveControl implements IPlayerActiveControl {
    private final String TAG = "MirrorActiveControl";
    private AbsPlayerView mPlayerView;

    public MirrorActiveControl() {

    }

    @Override
    public int start() {
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        if (mPlayerView == null) {
            return -1;
        }
        // Maps the view's boolean result to the 0 success / -1 failure codes used across the
        // controllers.
        return mPlayerView.start() ? 0 : -1;
    }

    @Override
    public int pause() {
        checkPlayerView();
        SinkLog.i(TAG, "pause " + mPlayerView);
        if (mPlayerView == null) {
            return -1;
        }
        return mPlayerView.pause() ? 0 : -1;
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        // Returns 0 when there is no controller or view, the value the parent controller treats as
        // idle.
        return mPlayerView == null ? 0 : mPlayerView.getState();
    }

    /**
     * Sets the view to null when UILife holds no play controller, so a view from an ended session
     * is not reused.
     */
    private void checkPlayerView() {
        PlayController controller = UILife.getInstance().getPlayController();
        if (controller == null) {
            mPlayerView = null;
        } else {
            mPlayerView = controller.getVideoMediaPlayer();
        }
    }

    @Override
    public int getCurrentPosition() {
        return -1;
    }

    @Override
    public int getDuration() {
        return -1;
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
    public int seekTo(int pos) {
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
