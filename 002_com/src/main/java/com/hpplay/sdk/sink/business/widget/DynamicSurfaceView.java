/*
 * Keeps a SurfaceView and a TextureView side by side so the caller can switch which one receives
 * frames, with an image view that shows a copied frame to cover the switch. Each view's lifecycle
 * callbacks set its own created flag, and the ISurfaceListener hears surfaceCreated only once both
 * are ready and surfaceDestroyed only once both are gone. changeSurface picks the type, fades and
 * resizes the views, then returns the matching Surface. init must run first, and the caller adds
 * the three views from the getters to a parent so their layout params exist before anything
 * resizes them.
 */
package com.hpplay.sdk.sink.business.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
    /**
     * Last target size accepted by setLayoutParams; changeSurface reapplies it when moving back to
     * the SurfaceView.
     */
    int mWidth;
    int mHeight;
    boolean isTextureViewCreated = false;
    boolean isSurfaceViewCreated = true;
    /**
     * Last frame copied from the TextureView in changeSurface(1); null when the view had no frame
     * to give.
     */
    Bitmap mCacheBitmap = null;
    /**
     * Built over mSurfaceTexture, released by this class when the texture is destroyed, and
     * returned by getSurface for type 2.
     */
    Surface mTextureSurface;
    SurfaceHolder mSurfaceHolder;
    SurfaceTexture mSurfaceTexture;
    // 1: SurfaceView, 2: TextureView
    private int mSurfaceType = 1;
    private ClipSurfaceView mSurfaceView;
    private ClipTextureView mTextureView;
    private ImageView mCacheImgView;//缓存图像
    private Context mContext;
    private ISurfaceListener mListener;
    /**
     * Tracks the TextureView's SurfaceTexture; the type 2 Surface exists only between the
     * available and destroyed callbacks.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            SinkLog.i("DynamicSurfaceView", "onSurfaceTextureAvailable");
            mSurfaceTexture = surface;
            mTextureSurface = new Surface(mSurfaceTexture);
            isTextureViewCreated = true;
            notifyCreated();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            SinkLog.i("DynamicSurfaceView", "onSurfaceTextureSizeChanged " + width + "/" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            SinkLog.i("DynamicSurfaceView", "onSurfaceTextureDestroyed");
            // The Surface is held in a local so the fields are cleared and the listener is
            // notified while it is still unreleased; it is released only after that.
            Surface textureSurface = mTextureSurface;
            mSurfaceTexture = null;
            mTextureSurface = null;
            isTextureViewCreated = false;
            notifyDestroyed();
            if (textureSurface != null) {
                textureSurface.release();
            }
            // Returning true lets the view release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
    /**
     * Tracks the SurfaceView's surface; the holder is kept so getSurface can return its Surface
     * for type 1.
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SinkLog.i("DynamicSurfaceView", "surfaceCreated surface:" + mSurfaceType);
            mSurfaceHolder = holder;
            isSurfaceViewCreated = true;
            notifyCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.i("DynamicSurfaceView", "surfaceDestroyed surface:" + mSurfaceType);
            isSurfaceViewCreated = false;
            notifyDestroyed();

        }
    };

    public DynamicSurfaceView(Context context) {
        mContext = context;
    }

    /**
     * The context must be an Activity, since it is cast to set the window's hardware-acceleration
     * flag, which TextureView needs. The views are created here but attached nowhere.
     */
    public void init() {
        SinkLog.i(TAG, "init");
        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mCacheImgView = new ClipImageView(mContext);
        mCacheImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCacheImgView.setVisibility(View.GONE);
        mSurfaceView = new ClipSurfaceView(mContext);
        // Media-overlay Z order puts this SurfaceView above other SurfaceViews in the window while
        // it stays below the window content.
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);

        mTextureView = new ClipTextureView(mContext);
        mTextureView.setLayoutChangedListener(new ClipTextureView.ILayoutChangedListener() {
            @Override
            public void onChanged(int offsetX, int offsetY, int width, int height) {
            }
        });
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // Transparent rather than GONE, so the TextureView stays in layout while the SurfaceView
        // is the output; changeSurface fades it in and out.
        mTextureView.setAlpha(0);
    }

    /**
     * Called from both views' created callbacks, so the listener fires on whichever arrives
     * second; the holder passed is null.
     */
    final void notifyCreated() {
        if (mListener == null)
            return;
        if (isSurfaceViewCreated && isTextureViewCreated) {
            mListener.surfaceCreated(null);
        }
    }

    final void notifyDestroyed() {
        if (mListener == null)
            return;
        if (isSurfaceViewCreated == false && isTextureViewCreated == false) {
            mListener.surfaceDestroyed(null);
        }
    }

    /**
     * Switching from 2 to 1 shows the cache image at full alpha, draws the TextureView's current
     * frame into it, resizes the SurfaceView and image from mWidth/mHeight, and fades the
     * TextureView out over 1000 ms. Repeating type 1 only refreshes the bitmap. Switching to 2
     * hides the image, fades the TextureView in over 500 ms and shrinks the SurfaceView to 0x0.
     * Any other type is stored but changes no view, and getSurface then returns null.
     */
    public Surface changeSurface(int type) {
        SinkLog.i(TAG, "changeSurface from " + mSurfaceType + " to " + type);
        boolean isTypeChanged = mSurfaceType != type;
        mSurfaceType = type;
        switch (mSurfaceType) {
            case 1:
                if (isTypeChanged) {
                    mCacheImgView.setVisibility(View.VISIBLE);
                    mCacheImgView.setAlpha(1);
                }
                mCacheBitmap = mTextureView.getBitmap();
                if (mCacheBitmap != null) {
                    drawCacheFrame(mCacheBitmap);
                }

                ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                layoutParams.width = mWidth;
                layoutParams.height = mHeight;
                mSurfaceView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams1 = mCacheImgView.getLayoutParams();
                layoutParams1.width = mWidth;
                layoutParams1.height = mHeight;
                mCacheImgView.setLayoutParams(layoutParams1);

                mTextureView.animate().alpha(0).setDuration(1000).setListener(null).start();
                break;
            case 2:
                mCacheImgView.setVisibility(View.GONE);
                // Cancelling first stops a running fade-out so the fade-in starts from the current
                // alpha.
                mTextureView.animate().cancel();
                mTextureView.animate().alpha(1).setListener(null).setDuration(500).start();

                // Replacing the params with a 0x0 RelativeLayout one drops any rules set on the
                // earlier params.
                mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                break;
        }
        return getSurface();
    }

    private boolean drawCacheFrame(Bitmap bitmap) {
        mCacheImgView.setImageBitmap(bitmap);
        SinkLog.i(TAG, "drawCacheFrame " + mCacheImgView.getVisibility());
        return true;
    }

    /**
     * Type 1 reads mSurfaceHolder, which is set only by surfaceCreated, so an earlier call throws;
     * type 2 yields null before the texture is available or after it is destroyed.
     */
    public Surface getSurface() {
        SinkLog.i(TAG, "getSurface " + mSurfaceType);
        switch (mSurfaceType) {
            case 1:
                return mSurfaceHolder.getSurface();
            case 2:
                return mTextureSurface;
        }
        SinkLog.i(TAG, "getSurface never should be here");
        return null;
    }

    public boolean isCreated() {
        return isSurfaceViewCreated && isTextureViewCreated;
    }

    public void setSurfaceListener(ISurfaceListener listener) {
        this.mListener = listener;
    }

    /**
     * Only width and height are read, and a size equal to the stored one is ignored. In type 2
     * only the TextureView is resized; the SurfaceView stays 0x0 and the image keeps its old size
     * until changeSurface(1) applies mWidth/mHeight.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params.width == mWidth && params.height == mHeight) {
            SinkLog.i(TAG, "setLayoutParams ignore " + "surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
            return;
        }
        mWidth = params.width;
        mHeight = params.height;
        SinkLog.i(TAG, "setLayoutParams " + "surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);

        switch (mSurfaceType) {
            case 1:
                if (mSurfaceView != null) {
                    ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                    layoutParams.width = mWidth;
                    layoutParams.height = mHeight;
                    mSurfaceView.setLayoutParams(layoutParams);
                }

                if (mTextureView != null) {
                    ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                    layoutParams.width = mWidth;
                    layoutParams.height = mHeight;
                    mTextureView.setLayoutParams(layoutParams);
                }

                if (mCacheImgView != null) {
                    ViewGroup.LayoutParams layoutParams = mCacheImgView.getLayoutParams();
                    layoutParams.width = mWidth;
                    layoutParams.height = mHeight;
                    mCacheImgView.setLayoutParams(layoutParams);
                }
                break;
            case 2:
                if (mTextureView != null) {
                    ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                    layoutParams.width = mWidth;
                    layoutParams.height = mHeight;
                    mTextureView.setLayoutParams(layoutParams);
                }
                break;
        }
    }

    /**
     * 不做缩放处理
     */
    public void scale(float x) {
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

    /**
     * Fades the cover image out; returns false and does nothing when it is not visible. The image
     * stays VISIBLE at alpha 0 afterwards.
     */
    public boolean showDynamicSurfaceView() {
        if (mCacheImgView.getVisibility() != View.VISIBLE) return false;

        SinkLog.i(TAG, "showDynamicSurfaceView");
        mCacheImgView.animate().alpha(0).setDuration(500).setListener(null).start();
        return true;
    }
}
