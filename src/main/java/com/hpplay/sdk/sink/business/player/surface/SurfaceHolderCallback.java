/*
 * Carries SurfaceHolder lifecycle events into MediaPlayerSurface and keeps its holder and created
 * flag current. Creation and destruction are passed on to stateListener, and creation also goes to
 * the animation.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
    final MediaPlayerSurface owner;

    SurfaceHolderCallback(MediaPlayerSurface mediaPlayerSurface) {
        this.owner = mediaPlayerSurface;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SinkLog.i("LBSurfaceView", "surfaceChanged " + width + "/" + height);
        // Re-applies the stored video size so glSurface sees the new view size; the capturer gets
        // the new surface size.
        owner.setSize(owner.width, owner.height);
        owner.frameRenderer.setSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        SinkLog.i("LBSurfaceView", "surfaceCreated");
        // holder and created are set before any listener runs, since a listener calling getSurface
        // needs holder.
        owner.holder = surfaceHolder;
        owner.created = true;
        if (owner.stateListener != null) {
            owner.stateListener.surfaceCreated(owner);
        }
        if (owner.animation != null) {
            owner.animation.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SinkLog.i("LBSurfaceView", "surfaceDestroyed");
        if (owner.surfaceType == 2) {
            // When the preferred mode is 2, the holder's type is reset to normal before the holder
            // is dropped.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }
        owner.holder = null;
        owner.created = false;
        if (owner.stateListener != null) {
            owner.stateListener.surfaceDestroyed(owner);
        }
    }

}
