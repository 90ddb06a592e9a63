package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.EventCodeMapper;

class PlayControllerErrorListener implements IPlayer.OnErrorListener {
    final PlayController controller;

    PlayControllerErrorListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onError(IPlayer mp, int what, int extra) {
        SinkLog.i("PlayController", "onError");
        if (controller.playInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " play fail.  castType:" + controller.playInfo.castType + " protocol:" + controller.playInfo.protocol + " plugin:" + controller.playInfo.plugin + " mimeType:" + controller.playInfo.mimeType + " error:" + what + "/" + extra);
        }
        controller.handler.removeMessages(1);
        controller.handler.removeMessages(3);
        // playInfo is dereferenced here without the null check used for the log above.
        if (controller.playInfo.castType == 2) {
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (null != cloudMirrorEntrance) {
                cloudMirrorEntrance.uploadLog();
            }
            // Mirror errors are remapped to a report code before handling; other casts map what
            // and extra together into one event code.
            what = EventCodeMapper.getReportCode(what);
            controller.handleMirrorError(what, extra);
        } else {
            int eventCode = EventCodeMapper.getPlayerEventCode(what, extra);
            controller.handlePlayError(eventCode, String.valueOf(extra));
        }
        // Returning false tells the player the error was not consumed.
        return false;
    }
}
