package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.QualityCollector;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayControllerInfoListener implements IPlayer.OnInfoListener {
    final PlayController controller;

    PlayControllerInfoListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, final int extra) {
        if (controller.playInfo != null) {
            if (controller.playInfo.castType == 2) {
                // Every info code is reported for castType 2, before the per-code handling below.
                controller.reportErrorCode(what);
                if (what == 700) {
                    if (null != controller.cloudAdTracker) {
                        // extra is taken as a delay value; only values above 200 count as high
                        // delay.
                        if (extra > 200) {
                            controller.cloudAdTracker.onHighDelay();
                        }
                    }
                    if (null != controller.mirrorTipView) {
                        controller.mirrorTipView.setNetDelay(extra);
                    }
                    if (controller.sinkParameters.mIFpsListener != null) {
                        controller.sinkParameters.mIFpsListener.onNetDelay(extra);
                    }
                } else if (what == 11) {
                    CloudDataReport.getInstance().onMirrorDecodeFirst(controller.playInfo, extra);
                } else if (what == 800) {
                    if (null != controller.mirrorTipView) {
                        controller.mirrorTipView.setDecodeFps(extra);
                    }

                } else if (what == 500) {
                    QualityCollector.getInstance().addVideoLagTimes(extra);
                }
            } else {
                // The value from getCurrentPosition is passed to handleInfo and compared with 2
                // below.
                int currentPlayer = controller.getCurrentPosition();
                controller.handleInfo(currentPlayer, what);
                // Decode error 910 goes to videoFixer only when that value is 2, and never on the
                // xgimi368 device.
                if (what == 910 && currentPlayer == 2) {
                    if (Feature.isXgimi368(controller.activity)) {
                        SinkLog.w("PlayController", "xgimi368 device,decode error");
                    } else if (controller.videoFixer != null) {
                        controller.videoFixer.onDecodeError();
                    }
                }
            }
        }
        // Returning false leaves the info event unconsumed.
        return false;
    }
}
