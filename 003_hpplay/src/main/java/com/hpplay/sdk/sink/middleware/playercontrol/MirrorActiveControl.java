/*
 * Handles remote-control requests during mirroring by acting only on the player view that the
 * current play controller exposes. Start, pause and the state query first look the view up again
 * through checkPlayerView and then delegate to it. Rate, seek, position and duration always report
 * -1, while stop and updateVolume report 0 without doing anything.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorActiveControl implements IPlayerActiveControl {
    private final String TAG = "MirrorActiveControl";
    /**
     * Set only by checkPlayerView; null when there is no play controller or it has no player view.
     */
    private AbsPlayerView mPlayerView;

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
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        // Returns 0 only when a view exists and its start() reports success; a missing view or a
        // false result both map to -1.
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
        return -1;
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
        return -1;
    }

    @Override
    public int getDuration() {
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        // No view means 0, which the dispatcher treats as idle; otherwise the view's own state
        // code is passed through.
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
