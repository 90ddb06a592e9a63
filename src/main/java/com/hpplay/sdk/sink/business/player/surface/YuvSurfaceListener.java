/*
 * Gives LBYUVSurfaceView a Surface over its texture once the texture is available and initializes
 * the YuvRender on it. When the texture is destroyed, the Surface is released and cleared.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class YuvSurfaceListener implements TextureView.SurfaceTextureListener {
    final LBYUVSurfaceView owner;

    YuvSurfaceListener(LBYUVSurfaceView lbyuvSurfaceView) {
        this.owner = lbyuvSurfaceView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SinkLog.w("LBYUVSurfaceView", "surfaceCreated");
        // Setting surface is what lets renderFrame start drawing.
        owner.surface = new Surface(surfaceTexture);
        // After release the renderer is null, so the surface is still set but nothing is
        // initialized.
        if (owner.yuvRender != null)
            owner.yuvRender.initRender(owner.surface, 1);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Release the Surface made from the texture; returning true lets TextureView release the
        // texture itself.
        if (owner.surface != null) {
            owner.surface.release();
            // Clearing it makes renderFrame drop frames again.
            owner.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
