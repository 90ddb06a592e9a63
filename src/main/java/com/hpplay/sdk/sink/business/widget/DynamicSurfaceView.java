/*
 * Keeps two video targets, a ClipSurfaceView and a ClipTextureView, plus a ClipImageView holding a
 * cached frame, and hands out the Surface of whichever one mSurfaceType selects. init must run
 * first: it builds the views, which callers fetch through the getters, and registers callbacks
 * that set the two created flags. The ISurfaceListener hears surfaceCreated only when both targets
 * exist and surfaceDestroyed only when both are gone. changeSurface switches targets with fades,
 * showing the texture view's last frame in the image view when moving to the surface view, and
 * showDynamicSurfaceView later fades that image away. mWidth and mHeight hold the target size
 * shared by setLayoutParams and changeSurface.
 */
package com.hpplay.sdk.sink.business.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.player.surface.ISurfaceListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class DynamicSurfaceView {
    private final String TAG = "DynamicSurfaceView";
    private Context mContext;

    SurfaceTexture mSurfaceTexture;
    Surface mTextureSurface;
    SurfaceHolder mSurfaceHolder;
    private ClipSurfaceView mSurfaceView;
    private ImageView mCacheImgView;
    private ClipTextureView mTextureView;

    private ISurfaceListener mListener;

    boolean isTextureViewCreated = false;
    /**
     * The surface-view flag starts true, so the first onSurfaceTextureAvailable alone is enough to
     * make notifyCreated fire.
     */
    boolean isSurfaceViewCreated = true;

    // 1: SurfaceView, 2: TextureView
    private int mSurfaceType = 1;

    /**
     * Last frame copied from the texture view when switching to type 1; shown in mCacheImgView to
     * cover the switch.
     */
    Bitmap mCacheBitmap = null;

    public DynamicSurfaceView(Context context) {
        mContext = context;
    }

    public void init() {
        SinkLog.i(TAG, "init");
        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mCacheImgView = new ClipImageView(mContext);
        mCacheImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCacheImgView.setVisibility(View.GONE);

        mSurfaceView = new ClipSurfaceView(mContext);
        // Places the surface view's layer above other media surfaces in the window but still
        // beneath the window's own views.
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);

        mTextureView = new ClipTextureView(mContext);
        // Keeps mWidth and mHeight equal to the texture view's last layout size, including when
        // setLayoutParams below resizes it.
        mTextureView.setLayoutChangedListener(new ClipTextureView.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged(int width, int height) {
                mWidth = width;
                mHeight = height;
            }
        });
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // The texture view starts invisible because type 1, the surface view, is the default.
        mTextureView.setAlpha(0f);
    }

    /**
     * Both notifications pass a null holder because they stand for the pair of targets, not one
     * surface; losing only one of the two is never reported.
     */
    final void notifyCreated() {
        if (mListener == null) {
            return;
        }
        if (isSurfaceViewCreated && isTextureViewCreated) {
            mListener.surfaceCreated(null);
        }
    }

    final void notifyDestroyed() {
        if (mListener == null) {
            return;
        }
        if (!isSurfaceViewCreated && !isTextureViewCreated) {
            mListener.surfaceDestroyed(null);
        }
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureAvailable");
            mSurfaceTexture = surfaceTexture;
            mTextureSurface = new Surface(mSurfaceTexture);
            isTextureViewCreated = true;
            notifyCreated();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureSizeChanged " + width + "/" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            SinkLog.i(TAG, "onSurfaceTextureDestroyed");
            mSurfaceTexture = null;
            // The Surface is held in a local and released only after listeners are notified, so
            // they can stop using it first; the fields are already null by then.
            Surface textureSurface = mTextureSurface;
            mTextureSurface = null;
            isTextureViewCreated = false;
            notifyDestroyed();
            if (textureSurface != null) {
                textureSurface.release();
            }
            // Returning true lets the TextureView release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            SinkLog.i(TAG, "surfaceCreated");
            mSurfaceHolder = surfaceHolder;
            // A translucent format gives the surface an alpha channel, so areas it leaves
            // transparent show what lies beneath.
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            isSurfaceViewCreated = true;
            notifyCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            SinkLog.i(TAG, "surfaceChanged " + width + "/" + height);
            // Zero-sized and portrait sizes (width below height) are ignored; any other size is
            // only logged.
            if (width <= 0 || height <= 0) {
                return;
            }
            if (width < height) {
                return;
            }
            SinkLog.i(TAG, "surfaceChanged mCacheBitmap:" + mCacheBitmap);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            SinkLog.i(TAG, "surfaceDestroyed");
            mSurfaceHolder = null;
            isSurfaceViewCreated = false;
            notifyDestroyed();
        }
    };

    int mWidth;
    int mHeight;

    public Surface changeSurface(int type) {
        SinkLog.i(TAG, "changeSurface from " + mSurfaceType + " to " + type);
        // True only on an actual switch; the cached image is made visible only then, but a frame
        // is copied on every type 1 call.
        boolean changeSurface = mSurfaceType != type;
        mSurfaceType = type;
        switch (mSurfaceType) {
            case 2:
                mCacheImgView.setVisibility(View.GONE);
                // Cancelling first stops a running fade-out from an earlier switch to type 1 from
                // fighting this 500 ms fade-in.
                mTextureView.animate().cancel();
                mTextureView.animate().alpha(1f).setListener(null).setDuration(500).start();
                // The surface view is shrunk to 0x0 rather than removed, leaving the texture view
                // as the only visible target.
                mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                break;
            case 1:
                if (changeSurface) {
                    mCacheImgView.setVisibility(View.VISIBLE);
                    mCacheImgView.setAlpha(1.0f);
                }
                // getBitmap copies the texture view's current frame and gives null when no
                // SurfaceTexture is available, in which case the image view keeps whatever it
                // showed before.
                mCacheBitmap = mTextureView.getBitmap();
                if (mCacheBitmap != null) {
                    drawCacheFrame(mCacheBitmap);
                }
                // The surface view and cache image get the stored target size back, undoing the
                // 0x0 from a switch to type 2.
                ViewGroup.LayoutParams surfaceLp = mSurfaceView.getLayoutParams();
                surfaceLp.width = mWidth;
                surfaceLp.height = mHeight;
                mSurfaceView.setLayoutParams(surfaceLp);
                ViewGroup.LayoutParams imgLp = mCacheImgView.getLayoutParams();
                imgLp.width = mWidth;
                imgLp.height = mHeight;
                mCacheImgView.setLayoutParams(imgLp);
                // The texture view fades out over 1000 ms while the cache image stays opaque until
                // showDynamicSurfaceView fades it.
                mTextureView.animate().alpha(0f).setDuration(1000).setListener(null).start();
                break;
        }
        // For a type other than 1 or 2 no view changes, and getSurface logs and returns null.
        return getSurface();
    }

    private boolean drawCacheFrame(Bitmap bitmap) {
        mCacheImgView.setImageBitmap(bitmap);
        SinkLog.i(TAG, "drawCacheFrame " + mCacheImgView.getVisibility());
        return true;
    }

    public Surface getSurface() {
        SinkLog.i(TAG, "getSurface " + mSurfaceType);
        switch (mSurfaceType) {
            case 2:
                return mTextureSurface;
            case 1:
                // Depends on mSurfaceHolder set by surfaceCreated; it is null before that callback
                // and after surfaceDestroyed.
                return mSurfaceHolder.getSurface();
            default:
                SinkLog.i(TAG, "getSurface never should be here");
                return null;
        }
    }

    public boolean isCreated() {
        return isSurfaceViewCreated && isTextureViewCreated;
    }

    public void setSurfaceListener(ISurfaceListener listener) {
        mListener = listener;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only a size change does anything: calling twice with 1920x1080 resizes once, and the
        // second call is just logged.
        if (params.width != mWidth || params.height != mHeight) {
            mWidth = params.width;
            mHeight = params.height;
            SinkLog.i(TAG, "setLayoutParams surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
            switch (mSurfaceType) {
                case 1:
                    if (mSurfaceView != null) {
                        ViewGroup.LayoutParams surfaceLayoutParams = mSurfaceView.getLayoutParams();
                        surfaceLayoutParams.width = mWidth;
                        surfaceLayoutParams.height = mHeight;
                        mSurfaceView.setLayoutParams(surfaceLayoutParams);
                    }
                    if (mTextureView != null) {
                        // Setting params on the ClipTextureView also fires its layout listener,
                        // which writes the same size back into mWidth and mHeight.
                        ViewGroup.LayoutParams textureLayoutParams = mTextureView.getLayoutParams();
                        textureLayoutParams.width = mWidth;
                        textureLayoutParams.height = mHeight;
                        mTextureView.setLayoutParams(textureLayoutParams);
                    }
                    if (mCacheImgView != null) {
                        ViewGroup.LayoutParams imgLp = mCacheImgView.getLayoutParams();
                        imgLp.width = mWidth;
                        imgLp.height = mHeight;
                        mCacheImgView.setLayoutParams(imgLp);
                    }
                    break;
                // In type 2 only the texture view is resized; the surface view stays at 0x0, and
                // the cache image keeps its old size until changeSurface(1) resizes both.
                case 2:
                    if (mTextureView != null) {
                        ViewGroup.LayoutParams textureLayoutParams = mTextureView.getLayoutParams();
                        textureLayoutParams.width = mWidth;
                        textureLayoutParams.height = mHeight;
                        mTextureView.setLayoutParams(textureLayoutParams);
                    }
                    break;
            }
        } else {
            SinkLog.i(TAG, "setLayoutParams ignore surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
        }
    }


    public void scale(float s) {
    }


    public ImageView getCacheImgView() {
        return mCacheImgView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public ClipSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public int getSurfaceType() {
        return mSurfaceType;
    }

    public boolean showDynamicSurfaceView() {
        // Nothing to fade unless a switch to type 1 made the cache image visible; it fades over
        // 500 ms but stays VISIBLE, so later calls return true again.
        if (mCacheImgView.getVisibility() != View.VISIBLE) {
            return false;
        }
        SinkLog.i(TAG, "showDynamicSurfaceView");
        mCacheImgView.animate().alpha(0f).setDuration(500).setListener(null).start();
        return true;
    }
}
