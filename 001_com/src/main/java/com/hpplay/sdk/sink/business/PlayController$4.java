package com.hpplay.sdk.sink.business;

import android.os.Build;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

/**
 * Size-change callback; it is the point where the video dimensions become known and where mirror
 * success is decided.
 */
class PlayController$4 implements IPlayer.OnVideoSizeChangedListener {
    final PlayController this$0;

    PlayController$4(PlayController playController) {
        this.this$0 = playController;
    }

    @Override // com.hpplay.sdk.sink.player.IPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
        if (this.this$0.mVodVideoSizeChangedListener != null) {
            this.this$0.mVodVideoSizeChangedListener.onVideoSizeChanged(iPlayer, width, height);
        }
        // Removes the pending messages 1, 3 and 13, because a size report means the stream is
        // producing frames.
        this.this$0.mHandler.removeMessages(1);
        this.this$0.mHandler.removeMessages(3);
        this.this$0.mHandler.removeMessages(13);
        PlayController playController = this.this$0;
        playController.sizeChangeCount = playController.sizeChangeCount + 1;
        SinkLog.i("PlayController", "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + this.this$0.sizeChangeCount);
        // The dynamic-surface flag is cleared on every size change.
        this.this$0.isUpdateDynamicSurface = false;
        if (this.this$0.mMirrorHeart != null) {
            this.this$0.mMirrorHeart.setResolution(width, height);
        }
        if (this.this$0.mPlayInfo.castType == 2 && this.this$0.mPlayInfo.mimeType == 102) {
            QualityCollection.getInstance().setResolution(width + " * " + height);
            // A zero or negative dimension still records the resolution but skips success marking,
            // logo toggling and the fixer.
            if (width > 0 && height > 0) {
                this.this$0.isMirrorSuccess = true;
                if (!this.this$0.isReportSuccess) {
                    this.this$0.reportVideoSuccess(width, height);
                }
                // The first valid size only seeds tempDisplay. A later different size, e.g.
                // 1920x1080 then 1080x1920, triggers an alive report. The same size again does
                // nothing.
                if (this.this$0.tempDisplayWidth == 0 || this.this$0.tempDisplayHeight == 0) {
                    this.this$0.tempDisplayWidth = width;
                    this.this$0.tempDisplayHeight = height;
                } else if (!(this.this$0.tempDisplayWidth == width && this.this$0.tempDisplayHeight == height)) {
                    this.this$0.tempDisplayWidth = width;
                    this.this$0.tempDisplayHeight = height;
                    // mMirrorHeart is used here without the null check above, so it must exist
                    // once a mirror reports a size change.
                    SinkDataReport.getInstance().onMirrorAliveReport(this.this$0.mPlayInfo, this.this$0.mBandWidth, this.this$0.mMirrorHeart.getLagCount(), this.this$0.tempDisplayWidth, this.this$0.tempDisplayHeight, this.this$0.mMirrorHeart.addIndex(), 1, this.this$0.mMirrorHeart.getSpaceTime());
                }
                if (!PreferenceStore.isMirrorLogoHide()) {
                    // Landscape frames hide the logo and portrait or square frames show it, unless
                    // the preference hides the mirror logo.
                    if (width > height) {
                        this.this$0.hideLogo();
                    } else {
                        this.this$0.showLogo();
                    }
                }
                MirrorFixer instance = MirrorFixer.getInstance();
                if (instance != null) {
                    if (instance.isFixed(this.this$0.mPlayInfo)) {
                        instance.saveFixedDevice(this.this$0.mPlayInfo);
                    }
                    // MirrorFixer is released after the first valid mirror size, so later size
                    // changes find no instance.
                    MirrorFixer.release();
                }
            }
            // The fps updater is started only on the first size change; removing the callback
            // first keeps a single copy queued.
            if (this.this$0.sizeChangeCount == 1) {
                this.this$0.mHandler.removeCallbacks(this.this$0.updateFpsRunnable);
                this.this$0.mHandler.post(this.this$0.updateFpsRunnable);
            }
        } else {
            // The last size is kept so refreshActivityOrientation can apply it again later.
            this.this$0.tempDisplayWidth = width;
            this.this$0.tempDisplayHeight = height;
        }
        if (this.this$0.mVideoFixer != null) {
            this.this$0.mVideoFixer.reset();
            // The video fixer is reset before fix so it starts again from the new dimensions.
            this.this$0.mVideoFixer.fix(this.this$0.mVideoView.getLelinkPlayer(), width, height);
        }
        if (this.this$0.mMirrorTipView != null) {
            this.this$0.mMirrorTipView.setDisplay(width, height);
        }
        CastInfo createCastInfo = CreateUtils.createCastInfo(this.this$0.mPlayInfo, 103);
        createCastInfo.sizeInfo = new CastInfo.SizeInfo();
        createCastInfo.sizeInfo.width = width;
        createCastInfo.sizeInfo.height = height;
        SinkLog.i("PlayController", "notifySizeChanged " + createCastInfo.sizeInfo.width + "/" + createCastInfo.sizeInfo.height);
        ServerTaskManager.getInstance().onCast(0, createCastInfo);
        // Exceptions from dismissing the first frame are logged and do not stop the orientation
        // update below.
        try {
            if (UILife.getInstance().getUIEntry() != null) {
                UILife.getInstance().getUIEntry().dismissVideoFirstFrame();
            }
        } catch (Exception e) {
            SinkLog.w("PlayController", e);
        }
        // isInPictureInPictureMode exists only from API 26.
        if (Build.VERSION.SDK_INT >= 26 && this.this$0.mActivity.isInPictureInPictureMode()) {
            UILife.getInstance().enterPicInPic();
        }
        this.this$0.setActivityOrientation(width, height, true);
    }
}
