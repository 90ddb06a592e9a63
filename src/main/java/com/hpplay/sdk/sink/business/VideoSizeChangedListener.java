/*
 * Handles a player size change. It forwards to an optional VOD listener, clears pending handler
 * messages 1, 3 and 13, counts the change, and updates mirror state when the cast is mirrored
 * video. It then refits the video, informs the mirror tip view, reports the new size as a CastInfo
 * through ServerTaskManager, dismisses the first-frame view, re-enters picture-in-picture when it
 * is active, and finally sets the activity orientation from the size. Most of the state it reads
 * and writes lives directly on PlayController.
 */
package com.hpplay.sdk.sink.business;

import android.os.Build;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class VideoSizeChangedListener implements IPlayer.OnVideoSizeChangedListener {
    final PlayController controller;

    VideoSizeChangedListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
        if (this.controller.mVodVideoSizeChangedListener != null) {
            this.controller.mVodVideoSizeChangedListener.onVideoSizeChanged(iPlayer, width, height);
        }
        // Pending messages 1, 3 and 13 are dropped before the new size is handled.
        this.controller.mHandler.removeMessages(1);
        this.controller.mHandler.removeMessages(3);
        this.controller.mHandler.removeMessages(13);
        // Incremented on every call; only the first call, when the count is 1, posts the fps
        // update runnable below.
        this.controller.sizeChangeCount = this.controller.sizeChangeCount + 1;
        SinkLog.i("PlayController", "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + this.controller.sizeChangeCount);
        this.controller.isUpdateDynamicSurface = false;
        if (this.controller.mMirrorHeart != null) {
            this.controller.mMirrorHeart.setResolution(width, height);
        }
        // In the mirror-video branch, the resolution is recorded for quality stats even when width
        // or height is 0. The success, report, logo and fixer steps need both to be positive.
        if (this.controller.mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && this.controller.mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            QualityCollection.getInstance().setResolution(width + " * " + height);
            if (width > 0 && height > 0) {
                this.controller.isMirrorSuccess = true;
                // Reports only while isReportSuccess is false; this method never sets that flag
                // itself.
                if (!this.controller.isReportSuccess) {
                    this.controller.reportVideoSuccess(width, height);
                }
                // The first positive size only stores the dimensions. A later different size, such
                // as 1920x1080 followed by 1080x1920, stores it and sends a mirror alive report.
                // The same size repeated sends nothing.
                if (this.controller.tempDisplayWidth == 0 || this.controller.tempDisplayHeight == 0) {
                    this.controller.tempDisplayWidth = width;
                    this.controller.tempDisplayHeight = height;
                } else if (!(this.controller.tempDisplayWidth == width && this.controller.tempDisplayHeight == height)) {
                    this.controller.tempDisplayWidth = width;
                    this.controller.tempDisplayHeight = height;
                    SinkDataReport.getInstance().onMirrorAliveReport(this.controller.mPlayInfo, this.controller.mBandWidth, this.controller.mMirrorHeart.getLagCount(), this.controller.tempDisplayWidth, this.controller.tempDisplayHeight, this.controller.mMirrorHeart.addIndex(), 1, this.controller.mMirrorHeart.getSpaceTime());
                }
                // Unless the preference hides the logo, landscape (width > height) hides it, and
                // portrait or square shows it.
                if (!PreferenceStore.isMirrorLogoHide()) {
                    if (width > height) {
                        this.controller.hideLogo();
                    } else {
                        this.controller.showLogo();
                    }
                }
                // The device is saved only when MirrorFixer reports this play info as fixed; the
                // instance is released either way.
                MirrorFixer instance = MirrorFixer.getInstance();
                if (instance != null) {
                    if (instance.isFixed(this.controller.mPlayInfo)) {
                        instance.saveFixedDevice(this.controller.mPlayInfo);
                    }
                    MirrorFixer.release();
                }
            }
            // removeCallbacks before post leaves at most one pending copy of updateFpsRunnable.
            if (this.controller.sizeChangeCount == 1) {
                this.controller.mHandler.removeCallbacks(this.controller.updateFpsRunnable);
                this.controller.mHandler.post(this.controller.updateFpsRunnable);
            }
        } else {
            // The last size is kept so refreshActivityOrientation can apply it again later.
            this.controller.tempDisplayWidth = width;
            this.controller.tempDisplayHeight = height;
        }
        // The fixer is reset before fix, so each size change starts from a reset state.
        if (this.controller.mVideoFixer != null) {
            this.controller.mVideoFixer.reset();
            this.controller.mVideoFixer.fix(this.controller.mVideoView.getLelinkPlayer(), width, height);
        }
        if (this.controller.mMirrorTipView != null) {
            this.controller.mMirrorTipView.setDisplay(width, height);
        }
        CastInfo createCastInfo = CreateUtils.createCastInfo(this.controller.mPlayInfo, CastInfo.TYPE_SIZE_CHANGED);
        createCastInfo.sizeInfo = new CastInfo.SizeInfo();
        createCastInfo.sizeInfo.width = width;
        createCastInfo.sizeInfo.height = height;
        SinkLog.i("PlayController", "notifySizeChanged " + createCastInfo.sizeInfo.width + "/" + createCastInfo.sizeInfo.height);
        ServerTaskManager.getInstance().onCast(0, createCastInfo);
        // Dismissal failures are logged and swallowed, so picture-in-picture and orientation
        // handling still run.
        try {
            if (UILife.getInstance().getUIEntry() != null) {
                UILife.getInstance().getUIEntry().dismissVideoFirstFrame();
            }
        } catch (Exception e) {
            SinkLog.w("PlayController", e);
        }
        // The && short-circuits, so isInPictureInPictureMode is called only on SDK 26 or newer.
        if (Build.VERSION.SDK_INT >= 26 && this.controller.mActivity.isInPictureInPictureMode()) {
            UILife.getInstance().enterPicInPic();
        }
        // Orientation is set last from the raw width and height, including when either is 0.
        this.controller.setActivityOrientation(width, height, true);
    }
}
