/*
 * Reacts to the player finishing preparation: reports a cast event, clears pending handler
 * messages 1 and 3, requests cast control with the duration, starts play timing and hands the
 * video size to the view and the video fixer. Further steps depend on the play info's castType and
 * mimeType, and a delayed check is posted when the controller asks for the logo to be hidden.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.NetworkUtil2;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.business.widget.ToastUtil;

class PreparedListener implements IPlayer.OnPreparedListener {

    final PlayController controller;

    PreparedListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        SinkLog.i("PlayController", "onPreparedListener onPrepared performance");
        CastInfo playInfo = CreateUtils.createCastInfo(controller.mPlayInfo, 104);
        ServerTaskManager.getInstance().onCast(0, playInfo);
        int videoWidth = iPlayer.getVideoWidth();
        int videoHeight = iPlayer.getVideoHeight();
        // Removing messages 1 and 3 here keeps them from firing after a successful prepare.
        controller.mHandler.removeMessages(1);
        controller.mHandler.removeMessages(3);
        if (controller.mPlayInfo.castType == 1) {
            controller.notifyTvConfigurationChanged(videoWidth, videoHeight);
        }
        controller.requestCastControl(iPlayer.getDuration());
        controller.startTimePlay();
        if (controller.mPlayInfo.castType == 1 && controller.mPlayInfo.mimeType == 102) {
            controller.mHandler.sendEmptyMessage(2);
            controller.refreshTrackMenu();
            if (controller.mPlayerView != null) {
                controller.mPlayerView.selectTrack(controller.mSelectedTrack);
            }
        }
        CustomFactory.onVideoSize(controller.mActivity, videoWidth, videoHeight);
        if (controller.mVideoFixer != null && controller.mPlayerView != null) {
            controller.mVideoFixer.fix(controller.mPlayerView.getVideoView(), videoWidth, videoHeight);
        }
        // The shared paused flag is set before the toast, so later prepares skip it while the flag
        // stays set; it also needs network type 1.
        if (controller.mPlayInfo.castType == 2 && controller.mPlayInfo.mimeType == 102 &&
                NetworkUtil2.getNetworkType(controller.getContext()) == 1 && !SessionManager.getInstance().paused) {
            SessionManager.getInstance().paused = true;
            ToastUtil.show(controller.mActivity, Resource.getString("KEY_slow_mirror_network"), ToastUtil.TYPE_DEFAULT);
        }
        if (controller.shouldHideLogo()) {
            // The delayed check gets this listener, not the controller, and runs 5000 ms later.
            controller.postDelayed(new DelayedCheckRunnable(this), 5000);
        }
    }
}
