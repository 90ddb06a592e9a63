package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Resource;

/**
 * Prepare callback: it cancels pending message 8, stops the timeouts for messages 1 and 3, reports
 * success and starts the per-type follow-up work.
 */
class PlayController$3 implements IPlayer.OnPreparedListener {
    final PlayController this$0;

    PlayController$3(PlayController playController) {
        this.this$0 = playController;
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        // Message 8 is removed before 9 is sent, so a queued 8 cannot be handled after the player
        // is prepared.
        if (this.this$0.mHandler.hasMessages(8)) {
            this.this$0.mHandler.removeMessages(8);
        }
        this.this$0.mHandler.sendEmptyMessage(9);
        if (this.this$0.mBusinessEntity != null) {
            this.this$0.mBusinessEntity.showLoadingAD(false);
        }
        if (this.this$0.mPlayInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " play ok. castType: " + this.this$0.mPlayInfo.castType + " protocol: " + this.this$0.mPlayInfo.protocol + " plugin:" + this.this$0.mPlayInfo.plugin + " mimeType:" + this.this$0.mPlayInfo.mimeType);
        }
        if (this.this$0.mVodPreparedListener != null) {
            this.this$0.mVodPreparedListener.onPrepared(iPlayer);
        }
        SinkLog.i("PlayController", "onPreparedListener onPrepared performance");
        StatusDispatcher.getInstance().dispatchPrepare(this.this$0.mPlayInfo);
        int videoWidth = iPlayer.getVideoWidth();
        int videoHeight = iPlayer.getVideoHeight();
        this.this$0.mHandler.removeMessages(1);
        this.this$0.mHandler.removeMessages(3);
        // mPlayInfo is dereferenced here without the null check used above, so mPlayInfo must be
        // set by the time prepare fires.
        if (this.this$0.mPlayInfo.castType == 1) {
            this.this$0.reportVideoSuccess(videoWidth, videoHeight);
        }
        this.this$0.requestCastControl(iPlayer.getDuration());
        this.this$0.startTimePlayTime();
        // The track selection and cost-count request happen only when castType is 1 and mimeType
        // is 102.
        if (this.this$0.mPlayInfo.castType == 1 && this.this$0.mPlayInfo.mimeType == 102) {
            this.this$0.mHandler.sendEmptyMessage(2);
            this.this$0.updateMenuTrack();
            if (this.this$0.mVideoView != null) {
                this.this$0.mVideoView.selectAudioTrack(this.this$0.mSelectAudioTrackIndex);
                this.this$0.mVideoView.selectSubtitleTrack(this.this$0.mSelectSubtitleTrackIndex);
            }
            if (!ConfigControl.isLeboApk) {
                // The delay is in seconds and converted to ms, e.g. 30 gives 30000 ms.
                this.this$0.mHandler.postDelayed(new PlayController$3$1(this), VideoRightsManager.getInstance().getCostCountTime() * 1000);
            }
        }
        SeekCalculatorFactory.adjust(this.this$0.mActivity, videoWidth, videoHeight);
        if (!(this.this$0.mVideoFixer == null || this.this$0.mVideoView == null)) {
            this.this$0.mVideoFixer.fix(this.this$0.mVideoView.getLelinkPlayer(), videoWidth, videoHeight);
        }
        // The slow-network toast is shown at most once per Session, because the flag is set before
        // it shows.
        if (this.this$0.mPlayInfo.castType == 2 && this.this$0.mPlayInfo.mimeType == 102 && NetworkUtils.getNetType(this.this$0.getContext()) == 1 && !Session.getInstance().mShowedSlowNetToast) {
            Session.getInstance().mShowedSlowNetToast = true;
            LeboToast.showOnlyLebo(this.this$0.mActivity, Resource.getString("KEY_slow_mirror_network"), LeboToast.LENGTH_LONG);
        }
        if (this.this$0.isHisenseMirrorVideo()) {
            this.this$0.mHandler.postDelayed(new PlayController$3$2(this), 5000);
        }
    }
}
