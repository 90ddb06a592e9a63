/*
 * On each run, when the player view holds a MirrorPlayer, counts a tick, fetches fps data and
 * passes it to the fps listener, the stats collector and the mirror tip check, then runs the
 * controller's statistics. The tip check's result can trigger the view's fps handling, tracked by
 * mFpsHandled.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils2;

class FpsUpdateRunnable implements Runnable {

    final PlayController controller;

    FpsUpdateRunnable(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.mPlayerView != null && controller.mPlayerView.getPlayer() != null
                && controller.mPlayerView.getPlayer() instanceof MirrorPlayer) {

            controller.mDelayTick++;

            MirrorPlayer player = (MirrorPlayer) controller.mPlayerView.getPlayer();
            long[] data = player.getFps();

            if (controller.mStore.fpsListener != null) {
                controller.mStore.fpsListener.onFpsData(data);
            }
            // The stats collector takes the first three values, so a null or shorter array skips
            // both it and the tip check.
            if (data != null && data.length >= 3) {
                if (controller.mStatsCollector != null) {
                    controller.mStatsCollector.addFps(data[0], data[1], data[2]);
                }
                if (controller.mMirrorTip != null) {
                    int ret = controller.mMirrorTip.checkFps(player.getFps(), controller.mCacheMap);
                    if (controller.mStore.fpsListener != null) {
                        controller.mStore.fpsListener.onFps(controller.mCacheMap);
                    }
                    SinkLog.i("PlayController", "updateFpsRunnable " + ret + "/" + controller.mFpsHandled);
                    // Needs a check result above 5 and a player state accepted by checkPlayer; if
                    // handleFps returns false, mFpsHandled stays false and a later run tries
                    // again.
                    if (!controller.mFpsHandled && ret > 5
                            && SinkUtils2.checkPlayer(controller.mPlayerView.getPlayerState(), controller.mPlayInfo)) {
                        controller.mFpsHandled = controller.mPlayerView.handleFps();
                    }
                }
            }
            // The delay calculator is created on the first run that finds none.
            if (controller.mLagReporter == null) {
                controller.mLagReporter = new MirrorDelayCalculator();
            }
            controller.statistics(player);
        }
    }
}
