/*
 * A TextureView that renders raw YUV frames with a YuvRender. When the texture becomes available
 * it is wrapped in a Surface and the renderer is initialised on it. setFrameData then draws each
 * frame to that Surface. When the texture is destroyed the Surface is released. release() tears
 * down the renderer for good.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.hpplay.sdk.sink.player.YuvRender;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LBYUVSurfaceView extends TextureView {
    private static final String TAG = "LBYUVSurfaceView";
    Surface mSurface;
    /**
     * The renderer is created with the view. Once release() sets it to null nothing recreates it,
     * so this view cannot render again.
     */
    YuvRender mYUVRender = new YuvRender();

    public LBYUVSurfaceView(Context context) {
        this(context, null);
    }

    public LBYUVSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LBYUVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                SinkLog.w(TAG, "surfaceCreated");
                // A new Surface and a fresh renderer initialisation happen each time the texture
                // becomes available. This also covers a texture recreated after being destroyed.
                mSurface = new Surface(surface);
                if (mYUVRender != null) {
                    mYUVRender.initRender(mSurface, 1);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Release the Surface created from the texture; returning true lets the view
                // release the texture itself.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Frames that arrive before the texture is available, or after it is destroyed, are dropped
     * because mSurface is null.
     */
    public void setFrameData(byte[] data, int width, int height) {
        if (mSurface == null || mYUVRender == null) {
            SinkLog.w(TAG, "setFrameData ignore");
            return;
        }
        // Frames that arrive after release() are dropped as well, because mYUVRender is null.
        mYUVRender.renderYuv(data, width, height, 0, 0);
    }

    /**
     * Only the renderer is released here. The Surface is released when the texture is destroyed.
     */
    public void release() {
        if (mYUVRender != null) {
            mYUVRender.releaseRender();
        }
        mYUVRender = null;
    }
}
