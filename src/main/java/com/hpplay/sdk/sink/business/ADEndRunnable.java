package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.ads.bridge.BackADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.VideoPatchADProcessor;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class ADEndRunnable implements Runnable {
    final PlayControllerADCallback parent;
    final ProcessDataReport report;
    final int resultCode;

    ADEndRunnable(PlayControllerADCallback parent, ProcessDataReport report, int resultCode) {
        this.parent = parent;
        this.report = report;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (report instanceof VideoPatchADProcessor) {
            // After release nothing is re-created; unless finishReason is 8, stop reason 115 is
            // recorded.
            if (parent.controller.released) {
                SinkLog.i("PlayController", "onADEnd ignore, activity already released");
                if (parent.controller.finishReason != 8) {
                    if (null != parent.controller.playInfo) {
                        StatusDispatcher.getInstance().setStopReason(parent.controller.playInfo.sessionID, 115);
                    }
                }
                return;
            }
            // When playback is handled inside, the ad end sends 106 and builds the player and
            // overlay views; otherwise the player is finished.
            if (parent.controller.playInfo.handleInside) {//ad over, notification
                CastInfo castInfo = CreateUtils.createCastInfo(parent.controller.playInfo, 106);
                ServerTaskManager.getInstance().onCast(0, castInfo);
                parent.controller.initPlayerView();
                parent.controller.initLogoView();
                parent.controller.initMenuView();
                parent.controller.initSpeedTipsView();
            } else {
                parent.controller.adEnded = true;
                parent.controller.finishPlayer();
            }
        } else if (report instanceof BackADProcessor) {
            if (resultCode == -1) {
                SinkLog.i("PlayController", "onADEnd none back ad callback ignore");
            } else {
                int status = ((BackADProcessor) report).getCloseType();
                // Close type 1 finishes the player with finishReason 1; other types try to resume.
                if (status == 1) {
                    parent.controller.finishReason = 1;
                    parent.controller.finishPlayer();
                } else {
                    //音频需要重新开启
                    if (parent.controller.playInfo.castType == 1 && parent.controller.playInfo.mimeType == 102 && null != parent.controller.playerView) {
                        parent.controller.playerView.requestFocus();
                        // Start only if the back ad paused playback, so audio that was not playing
                        // stays stopped.
                        if (((BackADProcessor) report).isShown()) {
                            parent.controller.playerView.start();
                        }
                    } else {
                        SinkLog.i("PlayController", "dismiss status:" + status + " do nothing");
                    }
                }
            }
        } else {
            // report must be non-null here, or getClass throws.
            SinkLog.i("PlayController", "onADEnd other processor " + report.getClass().getSimpleName());
        }
    }
}
