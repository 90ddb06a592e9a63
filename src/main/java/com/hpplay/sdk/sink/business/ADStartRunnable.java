/*
 * Runs when an ad starts and adjusts the player to fit the type of ad processor. A back ad pauses
 * a URL video that is playing and records whether it did. A video patch ad reports ad preparation
 * through StatusDispatcher. A pause ad shrinks the video view to the position the ad gives. Any
 * other processor, null included, is only logged.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPauseAD;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ADStartRunnable implements Runnable {
    /**
     * Gives access to the controller whose play info is read and whose video view is paused or
     * shrunk.
     */
    final PlayADCallback callback;
    final ProcessDataReport processor;

    ADStartRunnable(PlayADCallback callback, ProcessDataReport processor) {
        this.callback = callback;
        this.processor = processor;
    }

    @Override
    public void run() {
        SinkLog.i("PlayController", "onADStart processor\uff1a" + this.processor);
        if (this.processor instanceof ProcessBackAD) {
            ProcessBackAD processBackAD = (ProcessBackAD) this.processor;
            // Pauses only a URL cast of video type whose view exists and is playing. Any other
            // case, such as an audio cast or a video already paused, records false so the
            // processor knows playback was not stopped by this ad.
            if (!(this.callback.controller.mPlayInfo.castType != Bridge.CASTTYPE_URL || this.callback.controller.mPlayInfo.mimeType != Bridge.MIMETYPE_VIDEO || this.callback.controller.mVideoView == null || !this.callback.controller.mVideoView.isPlaying())) {
                processBackAD.setPreVideoPause(true);
                this.callback.controller.mVideoView.pause();
            } else {
                processBackAD.setPreVideoPause(false);
            }
        } else if (this.processor instanceof ProcessVideoPatchAD) {
            StatusDispatcher.getInstance().dispatchADPrepare(this.callback.controller.mPlayInfo);
        } else if (this.processor instanceof ProcessVideoPauseAD) {
            // The pause ad supplies the area the video keeps while the ad shows, and the
            // controller resizes the view to it.
            this.callback.controller.reduceVideoView(((ProcessVideoPauseAD) this.processor).getVideoPositionBean());
        }
    }
}
