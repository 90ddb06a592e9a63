package com.hpplay.sdk.sink.business;

import android.os.Build;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.QualityCollector;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class PlayControllerVideoSizeListener implements IPlayer.OnVideoSizeChangedListener {
    final PlayController controller;

    PlayControllerVideoSizeListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // Pending messages 1 and 3 are cleared on every size report, so a size change cancels them
        // before any other step runs.
        controller.handler.removeMessages(1);
        controller.handler.removeMessages(3);
        // retryCount counts size reports; the time tick below is started only when it first
        // reaches 1.
        controller.retryCount += 1;
        SinkLog.i("PlayController", "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + controller.retryCount);

        controller.mirrorStarted = false;
        if (controller.cloudAdTracker != null) {
            controller.cloudAdTracker.setVideoSize(width, height);
        }
        // Resolution, logo and ad-touch reporting run only for castType 2 with mimeType 102.
        if (controller.playInfo.castType == 2 && controller.playInfo.mimeType == 102) {
            QualityCollector.getInstance().setOutResolution(width + " * " + height);
            if (width > 0 && height > 0) {
                controller.errorToastMuted = true;
                if (!controller.videoReported) {
                    controller.updateVideoSize(width, height);
                }

                // The first non-zero size only seeds tempDisplay; an ad-touch report is sent only
                // when a later size differs from it.
                if (controller.tempDisplayWidth == 0 || controller.tempDisplayHeight == 0) {
                    controller.tempDisplayWidth = width;
                    controller.tempDisplayHeight = height;
                } else if (controller.tempDisplayWidth != width || controller.tempDisplayHeight != height) {
                    controller.tempDisplayWidth = width;
                    controller.tempDisplayHeight = height;
                    // cloudAdTracker is checked for null, as above, before it is dereferenced.
                    if (controller.cloudAdTracker != null) {
                        CloudDataReport.getInstance().onADTouch(controller.playInfo, controller.castTimer, controller.cloudAdTracker.getStartTime(), controller.tempDisplayWidth, controller.tempDisplayHeight, controller.cloudAdTracker.getLagCount(), 1, controller.cloudAdTracker.getFrameRate());
                    }
                }
                if (!PreferenceStore.isMirrorLogoHide()) {
                    // A square frame (width equal to height) gets the portrait logo.
                    if (width > height) {
                        controller.showLandscapeLogo();
                    } else {
                        controller.showPortraitLogo();
                    }
                }

                MirrorFixer mirrorFixer = MirrorFixer.getInstance();
                if (mirrorFixer != null) {
                    if (mirrorFixer.isFixed(controller.playInfo)) {
                        mirrorFixer.saveFixedDevice(controller.playInfo);
                    }
                    // The MirrorFixer instance is released after one positive size, so this check
                    // runs at most once per instance.
                    MirrorFixer.releaseInstance();
                }
            }
            // Remove before post so at most one timeTickTask is queued.
            if(controller.retryCount ==1){
                controller.handler.removeCallbacks(controller.timeTickTask);
                controller.handler.post(controller.timeTickTask);
            }
        }
        if (controller.videoFixer != null) {
            controller.videoFixer.reset();
            controller.videoFixer.checkSize(controller.playerView.getRenderView(), width, height);
        }

        if (controller.mirrorTipView != null) {
            controller.mirrorTipView.setVideoSize(width, height);
        }

        CastInfo castInfo = CreateUtils.createCastInfo(controller.playInfo, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = width;
        castInfo.sizeInfo.height = height;
        SinkLog.i("PlayController", "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height);
        // Sizes of zero are still forwarded here; only the mirror block above filters them.
        ServerTaskManager.getInstance().onCast(0, castInfo);
        try {
            if (UISession.getInstance().getBusinessEntity() != null) {
                UISession.getInstance().getBusinessEntity().dismissVideoFirstFrame();
            }
        } catch (Exception e) {
            SinkLog.w("PlayController", e);
        }
        // isInPictureInPictureMode exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (controller.activity.isInPictureInPictureMode()) {
                UISession.getInstance().enterPictureInPicture();
            }
        }
        controller.setActivityOrientation(width, height, true);
    }
}
