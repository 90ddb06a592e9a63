/*
 * Passes surface lifecycle events on to the owning player view. Creation normally calls
 * onSurfaceCreated, but on one device type checked by Feature while debug mode is on, it calls
 * start instead. Destruction stops the player, except on that device type with an LBSurfaceView
 * backed by a decoder GL surface, where the player is only paused.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceListener;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SurfaceStateListener implements ISurfaceListener {

    final AbsPlayerView playerView;

    SurfaceStateListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void surfaceCreated(ISurfaceView surface) {
        SinkLog.i(AbsPlayerView.TAG, "surfaceCreated isAlive:" + playerView.isDebugMode() + "， mTestView：" + playerView.mSurfaceView);
        if (!Feature.isCEOHuaweiMaxHub() || !playerView.isDebugMode()) {
            playerView.onSurfaceCreated();
        } else {
            playerView.start();
        }
    }

    @Override
    public void surfaceDestroyed(ISurfaceView surface) {
        SinkLog.i(AbsPlayerView.TAG, "surfaceDestroyed isAlive:" + playerView.isDebugMode() + "， mTestView：" + playerView.mSurfaceView);
        // The instanceof check comes before the cast, so any other surface view type takes the
        // stop branch.
        if (Feature.isCEOHuaweiMaxHub() && playerView.mSurfaceView != null && (playerView.mSurfaceView instanceof LBSurfaceView) && ((LBSurfaceView) playerView.mSurfaceView).isDecoderGLSurface()) {
            playerView.pause();
        } else {
            playerView.stop();
        }
    }
}
