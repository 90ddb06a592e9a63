/*
 * Ties the player to the surface lifecycle: a created surface opens the video and a destroyed one
 * stops it. One device check from Feature changes both paths. On creation it calls start() instead
 * when the view is alive, and on destruction it only pauses when the test view is an LBSurfaceView
 * backed by DecoderGLSurface.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceListener;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SurfaceCallback implements ISurfaceListener {
    final AbsPlayerView playerView;

    SurfaceCallback(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void surfaceCreated(ISurfaceView iSurfaceView) {
        SinkLog.i(AbsPlayerView.TAG, "surfaceCreated isAlive:" + playerView.getViewAlive() + "， mTestView：" + playerView.mTestView);
        if (Feature.isCEOHuaweiMaxHub() && playerView.getViewAlive()) {
            playerView.start();
        } else {
            playerView.openVideo();
        }
    }

    @Override
    public void surfaceDestroyed(ISurfaceView iSurfaceView) {
        SinkLog.i(AbsPlayerView.TAG, "surfaceDestroyed isAlive:" + playerView.getViewAlive() + "， mTestView：" + playerView.mTestView);
        // Pausing is chosen only when every condition holds; in any other case playback stops.
        if (!Feature.isCEOHuaweiMaxHub() || playerView.mTestView == null || !(playerView.mTestView instanceof LBSurfaceView) || !((LBSurfaceView) playerView.mTestView).isDecoderGLSurface()) {
            playerView.stop();
        } else {
            playerView.pause();
        }
    }
}
