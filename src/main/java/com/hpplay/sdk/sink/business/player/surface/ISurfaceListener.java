package com.hpplay.sdk.sink.business.player.surface;

/**
 * Told when the surface a player draws on comes and goes; the surface view may be null when the
 * reporting view has none to name.
 */
public interface ISurfaceListener {
    void surfaceCreated(ISurfaceView surfaceView);

    void surfaceDestroyed(ISurfaceView surfaceView);
}
