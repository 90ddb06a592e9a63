package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPauseAD;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Runs when an ad starts and adapts the video to the ad processor type.
 */
class PlayController$8$1 implements Runnable {
    final /* synthetic */ PlayController$8 this$1;
    final /* synthetic */ ProcessDataReport val$processor;

    PlayController$8$1(PlayController$8 playController$8, ProcessDataReport processDataReport) {
        this.this$1 = playController$8;
        this.val$processor = processDataReport;
    }

    @Override // java.lang.Runnable
    public void run() {
        SinkLog.i("PlayController", "onADStart processor\uff1a" + this.val$processor);
        if (this.val$processor instanceof ProcessBackAD) {
            ProcessBackAD processBackAD = (ProcessBackAD) this.val$processor;
            // The video is paused only for a castType 1, mimeType 102 video that is playing;
            // setPreVideoPause records whether this ad paused it.
            if (!(this.this$1.this$0.mPlayInfo.castType != 1 || this.this$1.this$0.mPlayInfo.mimeType != 102 || this.this$1.this$0.mVideoView == null || !this.this$1.this$0.mVideoView.isPlaying())) {
                processBackAD.setPreVideoPause(true);
                this.this$1.this$0.mVideoView.pause();
            } else {
                processBackAD.setPreVideoPause(false);
            }
        } else if (this.val$processor instanceof ProcessVideoPatchAD) {
            StatusDispatcher.getInstance().dispatchADPrepare(this.this$1.this$0.mPlayInfo);
        } else if (this.val$processor instanceof ProcessVideoPauseAD) {
            // A pause ad shrinks the video view to the position the ad gives.
            this.this$1.this$0.reduceVideoView(((ProcessVideoPauseAD) this.val$processor).getVideoPositionBean());
        }
    }
}
