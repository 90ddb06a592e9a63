/*
 * Tracks the life of GlSurfaceView's SurfaceTexture. It stores the texture and sets available when
 * the texture appears, clears both when it goes, and reports each change to surfaceListener. Size
 * changes are only logged.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TextureListener implements TextureView.SurfaceTextureListener {
    final GlSurfaceView owner;

    TextureListener(GlSurfaceView glSurfaceView) {
        this.owner = glSurfaceView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SinkLog.i("LBTextureView", "onSurfaceTextureAvailable");
        owner.surfaceTexture = surfaceTexture;
        owner.available = true;
        if (owner.surfaceListener != null) {
            owner.surfaceListener.surfaceCreated(owner);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        SinkLog.i("LBTextureView", "onSurfaceTextureSizeChanged " + width + "/" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        SinkLog.i("LBTextureView", "onSurfaceTextureDestroyed");
        // Cleared first, so getSurface returns null and isCreated false by the time the listener
        // is told.
        owner.surfaceTexture = null;
        owner.available = false;
        if (owner.surfaceListener != null) {
            owner.surfaceListener.surfaceDestroyed(owner);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
