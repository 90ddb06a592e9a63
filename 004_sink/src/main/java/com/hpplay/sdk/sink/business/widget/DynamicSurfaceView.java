/*
 * Switches video output between a SurfaceView (type 1) and a TextureView (type 2), with an image
 * view used to cover the switch. The caller runs init, adds the three views from the getters to a
 * layout, and then obtains the current Surface. Switching to type 1 copies the TextureView's last
 * frame into the image view, restores the SurfaceView size and fades the TextureView out.
 * Switching to type 2 hides the image, fades the TextureView in and shrinks the SurfaceView to
 * 0x0. The listener receives surfaceCreated only when both creation flags are set, and
 * surfaceDestroyed only when both are cleared.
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

import com.hpplay.sdk.sink.business.player.surface.SurfaceCallbackAdapter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class DynamicSurfaceView {

    private final String TAG = "DynamicSurfaceView";

    boolean isTextureViewCreated = false;
    /**
     * The SurfaceView flag starts true, so readiness initially depends only on the texture flag.
     */
    boolean isSurfaceViewCreated = true;

    private ClipTextureView mTextureView;
    private ClipSurfaceView mSurfaceView;
    private ImageView mCacheImgView;

    SurfaceHolder mSurfaceHolder;
    Surface mTextureSurface;
    SurfaceTexture mSurfaceTexture;
    private SurfaceCallbackAdapter mListener;

    // 1: SurfaceView output, 2: TextureView output
    private int mSurfaceType = 1;
    private Context mContext;
    int mWidth, mHeight;
    Bitmap mCacheBitmap = null;

    public DynamicSurfaceView(Context context) {
        mContext = context;
    }

    /**
     * init must run before any method that touches the views; mContext must be an Activity, and
     * the window is made hardware accelerated because TextureView draws only in such a window.
     */
    public void init() {
        SinkLog.i(TAG, "init");
        ((Activity) mContext).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mCacheImgView = new ClipImageView(mContext);
        mCacheImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCacheImgView.setVisibility(View.GONE);
        mSurfaceView = new ClipSurfaceView(mContext);
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        mTextureView = new ClipTextureView(mContext);
        mTextureView.setLayoutChangedListener(new DynamicLayoutListener(this));
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // The TextureView starts fully transparent, so the default type 1 shows the SurfaceView.
        mTextureView.setAlpha(0);
    }

    /**
     * The listener receives a null holder, so it cannot rely on that argument.
     */
    final void notifyCreated() {
        if (mListener != null && isSurfaceViewCreated && isTextureViewCreated) {
            mListener.surfaceCreated(null);
        }
    }

    final void notifyDestroyed() {
        if (mListener != null && !isSurfaceViewCreated && !isTextureViewCreated) {
            mListener.surfaceDestroyed(null);
        }
    }

    private SurfaceHolder.Callback mSHCallback = new DynamicSurfaceCallback(this);

    public void scale(float angle) {
    }


    /**
     * Returns the Surface for the new type from getSurface; the views must already have parents,
     * since getLayoutParams is read without a null check.
     */
    public Surface changeSurface(int surfaceType) {
        SinkLog.i(TAG, "changeSurface from " + mSurfaceType + " to " + surfaceType);
        boolean typeChange = mSurfaceType != surfaceType;
        mSurfaceType = surfaceType;
        switch (surfaceType) {
            case 1: {
                if (typeChange) {
                    // The cover image is shown only on a real change from type 2, and its alpha is
                    // reset after any earlier fade-out.
                    mCacheImgView.setVisibility(View.VISIBLE);
                    mCacheImgView.setAlpha(1.0f);
                }
                // getBitmap yields null while the texture is unavailable; in that case the image
                // keeps its previous bitmap.
                mCacheBitmap = mTextureView.getBitmap();
                if (mCacheBitmap != null) {
                    drawCacheFrame(mCacheBitmap);
                }
                ViewGroup.LayoutParams lp_sface = mSurfaceView.getLayoutParams();
                // Restores the SurfaceView from the 0x0 size set by type 2 to the stored target
                // size.
                lp_sface.width = mWidth;
                lp_sface.height = mHeight;
                mSurfaceView.setLayoutParams(lp_sface);
                ViewGroup.LayoutParams lp_cache = mCacheImgView.getLayoutParams();
                lp_cache.width = mWidth;
                lp_cache.height = mHeight;
                mCacheImgView.setLayoutParams(lp_cache);
                mTextureView.animate().alpha(0.0f).setDuration(1000).setListener(null).start();//动画效果
                break;
            }
            case 2: {
                mCacheImgView.setVisibility(View.GONE);
                mTextureView.animate().cancel();
                mTextureView.animate().alpha(1f).setListener(null).setDuration(500).start();//动画效果
                // A 0x0 size makes ClipSurfaceView use normal measuring with the 0x0 params, so it
                // takes no space.
                mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                break;
            }
        }
        return getSurface();
    }

    private boolean drawCacheFrame(Bitmap cacheBitmap) {
        mCacheImgView.setImageBitmap(cacheBitmap);
        SinkLog.i(TAG, "drawCacheFrame " + mCacheImgView.getVisibility());
        return true;
    }

    /**
     * Type 1 needs mSurfaceHolder to be set already; type 2 returns mTextureSurface as it stands,
     * which is null until assigned.
     */
    public Surface getSurface() {
        SinkLog.i(TAG, "getSurface " + mSurfaceType);
        Surface surface = null;
        switch (mSurfaceType) {
            case 1:
                surface = mSurfaceHolder.getSurface();
                break;
            case 2:
                surface = mTextureSurface;
                break;
            default:
                SinkLog.i(TAG, "getSurface never should be here");
                break;
        }
        return surface;
    }

    public boolean isCreated() {
        return isSurfaceViewCreated && isTextureViewCreated;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new DynamicTextureListener(this);

    public void setSurfaceListener(SurfaceCallbackAdapter listener) {
        mListener = listener;
    }

    /**
     * Only width and height are copied into each view's existing params, and an unchanged size
     * returns early.
     */
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp.width == mWidth && lp.height == mHeight) {
            SinkLog.i(TAG, "setLayoutParams ignore surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
            return;
        }
        mWidth = lp.width;
        mHeight = lp.height;
        SinkLog.i(TAG, "setLayoutParams surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
        if (mSurfaceType == 1) {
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
        } else if (mSurfaceType == 2) {
            if (mTextureView != null) {
                ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                layoutParams.width = mWidth;
                layoutParams.height = mHeight;
                mTextureView.setLayoutParams(layoutParams);
            }
        }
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
     * Fades the cover image out over 500 ms but leaves it VISIBLE; it returns false when the image
     * was not showing.
     */
    public boolean showDynamicSurfaceView() {
        if (mCacheImgView.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            SinkLog.i(TAG, "showDynamicSurfaceView");
            mCacheImgView.animate().alpha(0.0f).setDuration(500).setListener(null).start();//动画效果
        }
        return true;
    }
}
