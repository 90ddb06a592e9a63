/*
 * Player completion handler that forwards to an optional VOD listener, marks the controller
 * finished, and reports completion for non-ad content. It then either stops the cast or stops it
 * and plays the next drama item.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;

class VideoCompletionListener implements IPlayer.OnCompletionListener {
    final PlayController controller;

    VideoCompletionListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(IPlayer iPlayer) {
        if (this.controller.mVodOnCompletionListener != null) {
            this.controller.mVodOnCompletionListener.onCompletion(iPlayer);
        }
        // Recorded before stopCast, which runs in both branches below.
        this.controller.mFinishReason = PlayController.FINISH_COMPLETE;
        if (!this.controller.mPlayInfo.isAD) {
            CastInfo createCastInfo = CreateUtils.createCastInfo(this.controller.mPlayInfo, CastInfo.TYPE_ONCOMPLETION);
            ServerTaskManager.getInstance().onCast(0, createCastInfo);
        }
        OutParameters nextPlayInfo = DramaUtil.getNextPlayInfo();
        // With no next item or no UI entry, the cast stops with post-stop type 1 and message 100
        // is queued for 3000 ms later.
        if (nextPlayInfo == null || UILife.getInstance().getUIEntry() == null) {
            this.controller.isPlayListComplete = false;
            this.controller.setPostStopType(1);
            this.controller.stopCast();
            this.controller.mHandler.sendEmptyMessageDelayed(100, 3000);
            return;
        }
        // True marks that a next item follows; it is set before stopCast runs.
        this.controller.isPlayListComplete = true;
        this.controller.stopCast();
        // If the next item fails to start, the same delayed message 100 as on the stop path is
        // queued.
        if (!DramaUtil.play(nextPlayInfo)) {
            this.controller.mHandler.sendEmptyMessageDelayed(100, 3000);
        }
    }
}
