package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;

class PlayControllerCompletionListener implements IPlayer.OnCompletionListener {
    final PlayController controller;

    PlayControllerCompletionListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        // finishReason 3 marks natural completion; it is set before stopCast reads it.
        controller.finishReason = 3;
        // Ads do not send the 108 completion event.
        if (!controller.playInfo.isAD) {
            CastInfo castInfo = CreateUtils.createCastInfo(controller.playInfo, 108);
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
        OutParameters outParameters = DramaUtil.getNextPlayInfo();
        if (outParameters != null && UISession.getInstance().getBusinessEntity() != null) {
            controller.playListMode = true;
            // Stop the current item before applying the next one; if applying fails, message 100
            // follows after 3 seconds.
            controller.stopCast();
            if (!DramaUtil.applyPlayInfo(outParameters)) {
                controller.handler.sendEmptyMessageDelayed(100, 3000L);
            }
        } else {
            controller.playListMode = false;
            controller.setPostStopType(1);
            controller.stopCast();
            // Without a next item, message 100 is scheduled 3 seconds after stopping.
            controller.handler.sendEmptyMessageDelayed(100, 3000L);
        }
    }
}
