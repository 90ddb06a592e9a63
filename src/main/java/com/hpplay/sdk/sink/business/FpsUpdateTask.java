/*
 * Runs one frame-rate sampling tick for a PlayController whose player view holds a MirrorPlayer.
 * It reads the fps array and passes it to the fps listener, the cast timer and the tip view, and
 * may set mirrorStarted. It then creates the delay calculator if needed and has the controller
 * read delays.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

class FpsUpdateTask implements Runnable {
    final PlayController playController;

    FpsUpdateTask(PlayController playController) {
        this.playController = playController;
    }

    @Override
    public void run() {
        // Nothing happens unless the player view currently wraps a MirrorPlayer; tickCount only
        // advances once this check passes.
        if (playController.playerView == null || playController.playerView.getPlayerView() == null || !(playController.playerView.getPlayerView() instanceof MirrorPlayer)) {
            return;
        }
        playController.tickCount++;
        MirrorPlayer mirrorPlayer = (MirrorPlayer) playController.playerView.getPlayerView();
        long[] fps = mirrorPlayer.getFps();
        if (null != playController.callbacks.mIFpsListener) {
            playController.callbacks.mIFpsListener.onFpsData(fps);
        }
        // The cast timer gets the first three entries; a null or shorter array skips both the
        // timer and the tip view.
        if (fps != null && fps.length >= 3) {
            if (null != playController.castTimer) {
                playController.castTimer.onFps(fps[0], fps[1], fps[2]);
            }
            if (null != playController.mirrorTipView) {
                int posTime = playController.mirrorTipView.updateFps(mirrorPlayer.getFps(), playController.pendingTasks);
                if (null != playController.callbacks.mIFpsListener) {
                    playController.callbacks.mIFpsListener.onFps(playController.pendingTasks);
                }
                SinkLog.i("PlayController", "updateFpsRunnable " + posTime + "/" + playController.mirrorStarted);
                // Once the tip view returns a value above 5 and the video-header check succeeds,
                // mirrorStarted takes the player view's started state; after it becomes true, this
                // block is skipped.
                if (!playController.mirrorStarted && posTime > 5) {
                    if (SinkUtils.getVideoHeader(playController.playerView.getContext(), playController.playInfo)) {
                        playController.mirrorStarted = playController.playerView.isStarted();
                    }
                }
            }
        }
        // Created here, so reportHelper is non-null before readDelays runs.
        if (null == playController.reportHelper) {
            playController.reportHelper = new MirrorDelayCalculator();
        }
        playController.readDelays(mirrorPlayer);
    }
}
