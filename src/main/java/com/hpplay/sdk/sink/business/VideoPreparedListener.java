/*
 * Runs when the player is prepared. It updates the controller's handler messages, hides the
 * loading ad, tells the vod listener and StatusDispatcher, reports success for url casts, requests
 * cast control with the duration and starts play timing. It then applies track choices, cost
 * counting, seek and fixer tuning by the video size, a one-time slow-network toast and a delayed
 * logo hide.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Resource;

class VideoPreparedListener implements IPlayer.OnPreparedListener {
    final PlayController controller;

    VideoPreparedListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        // Message 8 is dropped and 9 is sent right away; 1 and 3 are dropped below, as the error
        // listener also does.
        if (this.controller.mHandler.hasMessages(8)) {
            this.controller.mHandler.removeMessages(8);
        }
        this.controller.mHandler.sendEmptyMessage(9);
        if (this.controller.mBusinessEntity != null) {
            this.controller.mBusinessEntity.showLoadingAD(false);
        }
        if (this.controller.mPlayInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " play ok. castType: " + this.controller.mPlayInfo.castType + " protocol: " + this.controller.mPlayInfo.protocol + " plugin:" + this.controller.mPlayInfo.plugin + " mimeType:" + this.controller.mPlayInfo.mimeType);
        }
        if (this.controller.mVodPreparedListener != null) {
            this.controller.mVodPreparedListener.onPrepared(iPlayer);
        }
        SinkLog.i("PlayController", "onPreparedListener onPrepared performance");
        StatusDispatcher.getInstance().dispatchPrepare(this.controller.mPlayInfo);
        // The size is read once and used by the success report, the seek calculator and the fixer.
        int videoWidth = iPlayer.getVideoWidth();
        int videoHeight = iPlayer.getVideoHeight();
        this.controller.mHandler.removeMessages(1);
        this.controller.mHandler.removeMessages(3);
        if (this.controller.mPlayInfo.castType == Bridge.CASTTYPE_URL) {
            this.controller.reportVideoSuccess(videoWidth, videoHeight);
        }
        this.controller.requestCastControl(iPlayer.getDuration());
        this.controller.startTimePlayTime();
        // For castType 1 with mimeType 102, the saved audio and subtitle track indices are applied
        // again to the new player after the menu tracks update.
        if (this.controller.mPlayInfo.castType == 1 && this.controller.mPlayInfo.mimeType == 102) {
            this.controller.mHandler.sendEmptyMessage(2);
            this.controller.updateMenuTrack();
            if (this.controller.mVideoView != null) {
                this.controller.mVideoView.selectAudioTrack(this.controller.mSelectAudioTrackIndex);
                this.controller.mVideoView.selectSubtitleTrack(this.controller.mSelectSubtitleTrackIndex);
            }
            if (!ConfigControl.isLeboApk) {
                // The delay is in seconds from VideoRightsManager, multiplied by 1000 for
                // milliseconds: a value of 30 gives 30000 ms.
                this.controller.mHandler.postDelayed(new CastCostCountRunnable(this), VideoRightsManager.getInstance().getCostCountTime() * 1000);
            }
        }
        SeekCalculatorFactory.adjust(this.controller.mActivity, videoWidth, videoHeight);
        // The fixer runs only when both it and the video view exist.
        if (!(this.controller.mVideoFixer == null || this.controller.mVideoView == null)) {
            this.controller.mVideoFixer.fix(this.controller.mVideoView.getLelinkPlayer(), videoWidth, videoHeight);
        }
        // The flag is set before the toast, so later prepares skip the slow-network toast while
        // the Session flag stays true.
        if (this.controller.mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && this.controller.mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO && NetworkUtils.getNetType(this.controller.getContext()) == 1 && !Session.getInstance().mShowedSlowNetToast) {
            Session.getInstance().mShowedSlowNetToast = true;
            LeboToast.showOnlyLebo(this.controller.mActivity, Resource.getString("KEY_slow_mirror_network"), LeboToast.LENGTH_LONG);
        }
        // When that mirror-video check holds, the logo is hidden 5000 ms after prepare through
        // DelayedHideLogoRunnable.
        if (this.controller.isHisenseMirrorVideo()) {
            this.controller.mHandler.postDelayed(new DelayedHideLogoRunnable(this), 5000);
        }
    }
}
