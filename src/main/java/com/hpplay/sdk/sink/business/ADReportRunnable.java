package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.ads.bridge.BackADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.VideoPatchADProcessor;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;

class ADReportRunnable implements Runnable {
    final PlayControllerADCallback parent;
    final ProcessDataReport report;

    ADReportRunnable(PlayControllerADCallback parent, ProcessDataReport report) {
        this.parent = parent;
        this.report = report;
    }

    @Override
    public void run() {
        // setShown records whether playback was paused, so ADEndRunnable resumes only in that
        // case.
        if (report instanceof BackADProcessor) {
            BackADProcessor processor = (BackADProcessor) report;
            // pause running playback while the back ad is shown
            if (parent.controller.playInfo.castType == 1
                    && parent.controller.playInfo.mimeType == 102
                    && null != parent.controller.playerView
                    && parent.controller.playerView.isPlaying()) {
                processor.setShown(true);
                parent.controller.playerView.pause();
            } else {
                processor.setShown(false);
            }
        } else if (report instanceof VideoPatchADProcessor) {
            StatusDispatcher.getInstance().dispatchAdPrepare(parent.controller.playInfo);
        }
    }
}
