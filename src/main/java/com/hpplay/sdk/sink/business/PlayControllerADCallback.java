package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessorCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class PlayControllerADCallback implements ADProcessorCallback {
    final PlayController controller;

    PlayControllerADCallback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onADLoad(ProcessDataReport report, int status) {
        CastInfo castInfo = CreateUtils.createCastInfo(controller.playInfo, 105);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    @Override
    public void onADStart(final ProcessDataReport report, final int status) {
        // Only status 1000 is the main callback; any other status is ignored.
        boolean isSubCallback = (status != 1000);
        if (isSubCallback) {
            SinkLog.i("PlayController", "onADStart sub ad callback,ignore");
        } else {
            // Handling is posted through the controller rather than run on the callback thread.
            controller.post(new ADReportRunnable(this, report));
        }
    }


    @Override
    public void onADEnd(final ProcessDataReport report, int status) {
        SinkLog.i("PlayController", "onADEnd");
        // End accepts 1000 and also -1, which ADEndRunnable treats as having no back ad.
        boolean isSubCallback = (status != 1000 && status != -1);
        if (isSubCallback) {
            SinkLog.i("PlayController", "onADEnd sub ad callback,ignore");
        } else {
            controller.post(new ADEndRunnable(this, report, status));
        }
    }
}
