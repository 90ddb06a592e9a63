/*
 * Draws raw YUV frames onto a TextureView through a YuvRender. YuvSurfaceListener wraps the
 * texture in a Surface and initializes the renderer on it once the texture is available. Until
 * then, and after release or after the texture is destroyed, renderFrame drops each frame with a
 * warning.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.hpplay.sdk.sink.player.YuvRender;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LBYUVSurfaceView extends TextureView {
    private static final String TAG = "LBYUVSurfaceView";
    public LBYUVSurfaceView(Context context) {
        this(context, null);
    }

    public LBYUVSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LBYUVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(new YuvSurfaceListener(this));
    }

    YuvRender yuvRender = new YuvRender();
    Surface surface;

    public void renderFrame(byte[] bytes, int width, int height) {
        if (surface == null || yuvRender == null) {
            SinkLog.w(TAG, "setFrameData ignore");
            return;
        }
        yuvRender.renderYuv(bytes, width, height, 0, 0);
    }

    public void release() {
        if (yuvRender != null) {
            yuvRender.releaseRender();
        }
        // Nulling the renderer also stops a later texture-available event from initializing it
        // again.
        yuvRender = null;
    }
}
