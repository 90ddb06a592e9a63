package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;

/**
 * Completion callback: it stops the current cast and either finishes or moves on to the next item
 * of the drama list.
 */
class PlayController$6 implements IPlayer.OnCompletionListener {
    final PlayController this$0;

    PlayController$6(PlayController playController) {
        this.this$0 = playController;
    }

    @Override
    public void onCompletion(IPlayer iPlayer) {
        if (this.this$0.mVodOnCompletionListener != null) {
            this.this$0.mVodOnCompletionListener.onCompletion(iPlayer);
        }
        // The finish reason is set before stopCast so the stop uses reason 3.
        this.this$0.mFinishReason = 3;
        // Ad playback does not send completion status 108.
        if (!this.this$0.mPlayInfo.isAD) {
            CastInfo createCastInfo = CreateUtils.createCastInfo(this.this$0.mPlayInfo, 108);
            ServerTaskManager.getInstance().onCast(0, createCastInfo);
        }
        OutParameters nextPlayInfo = DramaUtil.getNextPlayInfo();
        // Without a next item or a UI entry, the play list is marked incomplete and message 100 is
        // scheduled 3000 ms later.
        if (nextPlayInfo == null || UILife.getInstance().getUIEntry() == null) {
            this.this$0.isPlayListComplete = false;
            this.this$0.setPostStopType(1);
            this.this$0.stopCast();
            this.this$0.mHandler.sendEmptyMessageDelayed(100, 3000);
            return;
        }
        // isPlayListComplete is set true before stopCast, so the stop can tell that a next item
        // follows.
        this.this$0.isPlayListComplete = true;
        this.this$0.stopCast();
        // If the next item fails to start, it falls back to the same delayed message 100.
        if (!DramaUtil.play(nextPlayInfo)) {
            this.this$0.mHandler.sendEmptyMessageDelayed(100, 3000);
        }
    }
}
