/*
 * Forwards surface creation and destruction from the dynamic view to the DynamicSurfaceRender's
 * surfaceListener, passing the render itself as the source rather than the host that raised the
 * event. With no listener set, each event is only logged.
 */
package com.hpplay.sdk.sink.business.player.surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DynamicSurfaceCallback implements SurfaceCallbackAdapter {
    final DynamicSurfaceRender owner;

    DynamicSurfaceCallback(DynamicSurfaceRender dynamicSurfaceRender) {
        this.owner = dynamicSurfaceRender;
    }

    @Override
    public void surfaceCreated(SurfaceStateHost host) {
        SinkLog.i("LBDynamicSurfaceView", "surfaceCreated " + owner.surfaceListener);
        if (owner.surfaceListener != null) {
            owner.surfaceListener.surfaceCreated(owner);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceStateHost host) {
        SinkLog.i("LBDynamicSurfaceView", "surfaceDestroyed " + owner.surfaceListener);
        if (owner.surfaceListener != null) {
            owner.surfaceListener.surfaceDestroyed(owner);
        }
    }

}
