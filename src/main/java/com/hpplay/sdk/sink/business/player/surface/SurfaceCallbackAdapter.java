/*
 * Callback for a surface being created and destroyed on a host.
 */
package com.hpplay.sdk.sink.business.player.surface;

public interface SurfaceCallbackAdapter {
    void surfaceCreated(ISurfaceView host);

    void surfaceDestroyed(ISurfaceView host);
}
