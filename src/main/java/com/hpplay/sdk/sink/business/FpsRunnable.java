/*
 * Samples frame statistics from a mirror player. It reports the raw array to the session's FPS
 * listener, feeds the first three values to bandwidth tracking, updates the tip view and the FPS
 * data, may switch on a dynamic surface, and then runs the mirror delay calculation.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

class FpsRunnable implements Runnable {
    final PlayController playController;

    FpsRunnable(PlayController controller) {
        this.playController = controller;
    }

    public void run() {
        // Nothing happens unless the video view's player is a MirrorPlayer. Each sampled run
        // increments mFpsCount.
        if (this.playController.mVideoView != null && this.playController.mVideoView.getMediaPlayer() != null && (this.playController.mVideoView.getMediaPlayer() instanceof MirrorPlayer)) {
            this.playController.mFpsCount++;
            MirrorPlayer player = (MirrorPlayer) this.playController.mVideoView.getMediaPlayer();
            // The raw array goes to onFpsData even when it is null or has fewer than three
            // entries.
            long[] fps = player.getFps();
            if (this.playController.mSession.mIFpsListener != null) {
                this.playController.mSession.mIFpsListener.onFpsData(fps);
            }
            // Bandwidth input and tip updates need at least three values, read as fps[0], fps[1]
            // and fps[2].
            if (fps != null && fps.length >= 3) {
                if (this.playController.mBandWidth != null) {
                    this.playController.mBandWidth.input(fps[0], fps[1], fps[2]);
                }
                if (this.playController.mMirrorTipView != null) {
                    // mFpsData is passed to updateFps and then reported through onFps. The
                    // returned int gates the dynamic surface switch below.
                    int fpsLimit = this.playController.mMirrorTipView.updateFps(this.playController.mPlayInfo, player.getFps(), this.playController.mFpsData);
                    if (this.playController.mSession.mIFpsListener != null) {
                        this.playController.mSession.mIFpsListener.onFps(this.playController.mFpsData);
                    }
                    SinkLog.i("PlayController", "updateFpsRunnable " + fpsLimit + "/" + this.playController.isUpdateDynamicSurface);
                    // The switch is attempted only while no dynamic surface is shown, the limit is
                    // above 5 and BuUtils allows it for the rotate type. The stored result means a
                    // false return allows a retry on a later run.
                    if (!this.playController.isUpdateDynamicSurface && fpsLimit > 5 && BuUtils.isSupportTCLAnimation(this.playController.mVideoView.getRotateType(), this.playController.mPlayInfo)) {
                        this.playController.isUpdateDynamicSurface = this.playController.mVideoView.showDynamicSurfaceView();
                    }
                }
            }
            // The delay calculator is created lazily on the first sampled run, before
            // calculateMirrorDelay uses it.
            if (this.playController.mMirrorCalculator == null) {
                this.playController.mMirrorCalculator = new MirrorDelayCalculator();
            }
            this.playController.calculateMirrorDelay(player);
        }
    }
}
