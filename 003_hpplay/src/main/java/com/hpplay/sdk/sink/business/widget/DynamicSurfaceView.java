/*
 * Keeps a SurfaceView, a TextureView and a still-frame ImageView side by side so video output can
 * switch between the two surface kinds without a blank gap. init builds the three views and hooks
 * up the holder, texture and layout callbacks, each given this instance. The ISurfaceListener
 * hears surfaceCreated only when both created flags are true, and surfaceDestroyed only when both
 * are false. changeSurface records the new type, adjusts visibility, alpha and size, and returns
 * that type's Surface through getSurface. setLayoutParams stores the target size in mWidth and
 * mHeight, and changeSurface reuses that size when it brings the SurfaceView back.
 */
package com.hpplay.sdk.sink.business.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.player.surface.ISurfaceListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 动态SurfaceView
 */

public class DynamicSurfaceView {
    private final String TAG = "DynamicSurfaceView";

    private Context mContext;

    /**
     * view对象
     */
    private ClipSurfaceView mSurfaceView;
    private ClipTextureView mTextureView;
    private ImageView mCacheImgView;

    /**
     * 当前view的大小
     */
    int mWidth, mHeight;

    /**
     * TextureView相关对象
     */
    SurfaceTexture mSurfaceTexture;
    /**
     * Surface for the TextureView's SurfaceTexture. getSurface hands it out for type 2, and it is
     * null until something assigns it.
     */
    Surface mTextureSurface;

    /**
     * SurfaceView相关对象
     */
    SurfaceHolder mSurfaceHolder;

    /**
     * TextureView 和 SurfaceView 是否已经完成初始化,都准备完毕是才通知外部
     */
    boolean isTextureViewCreated = false;
    /**
     * Starts true while the TextureView flag starts false, so the TextureView becoming ready is
     * what first lets notifyCreated reach the listener, provided this flag is still true at that
     * point.
     */
    boolean isSurfaceViewCreated = true;

    /**
     * 当前类型：1 为 SurfaceView，2 为 TextureView
     */
    private int mSurfaceType = 1;
    /**
     * Receives the created and destroyed events. Both calls pass null instead of a SurfaceHolder,
     * so implementations cannot rely on the argument.
     */
    private ISurfaceListener mListener;

    /**
     * Last frame copied from the TextureView on a switch to type 1. It is null when the texture
     * had no frame to copy.
     */
    Bitmap mCacheBitmap = null;

    public DynamicSurfaceView(Context context) {
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void init() {
        SinkLog.i(TAG, "init");
        // Casts the Context to Activity, so init throws ClassCastException for any other Context.
        // Hardware acceleration is forced because a TextureView only draws in a
        // hardware-accelerated window.
        Window window = ((Activity) mContext).getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The cache image starts hidden, and changeSurface shows it during the switch to the
        // SurfaceView. FIT_CENTER keeps the copied frame's aspect ratio inside the view.
        mCacheImgView = new ClipImageView(mContext);
        mCacheImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCacheImgView.setVisibility(View.GONE);

        mSurfaceView = new ClipSurfaceView(mContext);
        // Media-overlay Z order places this surface above a plain SurfaceView in the same window
        // but still behind the window itself.
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);

        mTextureView = new ClipTextureView(mContext);
        mTextureView.setLayoutChangedListener(new LayoutChangeCallback(this));
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // The TextureView starts fully transparent because the default type is 1, the SurfaceView;
        // changeSurface(2) fades it in.
        mTextureView.setAlpha(0);
    }

    @SuppressLint("NewApi")
    final void notifyCreated() {
        // Both flags must be set, so the callback that finishes second is the one whose call
        // actually reaches the listener.
        if (mListener != null && isSurfaceViewCreated && isTextureViewCreated) {
            mListener.surfaceCreated(null);
        }
    }

    @SuppressLint("NewApi")
    final void notifyDestroyed() {
        // Mirror of notifyCreated: only after both views report loss does the listener hear it,
        // and only with a null holder.
        if (mListener != null && !isSurfaceViewCreated && !isTextureViewCreated) {
            mListener.surfaceDestroyed(null);
        }

    }

    public Surface changeSurface(int surfaceType) {
        SinkLog.i(TAG, "changeSurface from " + this.mSurfaceType + " to " + surfaceType);

        // The comparison happens before the overwrite so the cache image is re-shown only on a
        // real switch. Calling with the current type still refreshes the snapshot and the sizes.
        boolean changed = this.mSurfaceType != surfaceType;
        this.mSurfaceType = surfaceType;

        switch (mSurfaceType) {
            case 1:
                if (changed) {
                    mCacheImgView.setVisibility(View.VISIBLE);
                    mCacheImgView.setAlpha(1f);
                }
                // getBitmap copies the TextureView's current frame, or returns null when its
                // texture is not available. The copy keeps the last picture on screen while the
                // SurfaceView produces its first frame.
                mCacheBitmap = mTextureView.getBitmap();
                if (mCacheBitmap != null) {
                    drawCacheFrame(mCacheBitmap);
                }
                // getLayoutParams is null until the view has params, so the views must already be
                // placed in a parent before this runs. The SurfaceView returns from 0x0 to the
                // size last passed to setLayoutParams.
                ViewGroup.LayoutParams param = mSurfaceView.getLayoutParams();
                param.width = mWidth;
                param.height = mHeight;
                mSurfaceView.setLayoutParams(param);

                ViewGroup.LayoutParams cacheParams = mCacheImgView.getLayoutParams();
                cacheParams.width = mWidth;
                cacheParams.height = mHeight;
                mCacheImgView.setLayoutParams(cacheParams);

                // The TextureView fades out over 1000 ms. The cache image stays visible until
                // showDynamicSurfaceView fades it.
                mTextureView
                        .animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(null)
                        .start();

                break;
            case 2:
                mCacheImgView.setVisibility(View.GONE);
                // Cancelling first keeps a fade-out still running from a switch to type 1 from
                // competing with this 500 ms fade-in.
                mTextureView.animate().cancel();
                mTextureView.animate()
                        .alpha(1)
                        .setListener(null)
                        .setDuration(500)
                        .start();

                // Fresh 0x0 RelativeLayout params shrink the SurfaceView to nothing instead of
                // hiding it, and drop any rules or margins it had. mWidth and mHeight keep the
                // size to restore later.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
                mSurfaceView.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
        return getSurface();
    }

    /**
     * 刷新缓存帧
     */
    private boolean drawCacheFrame(Bitmap bitmap) {
        // Only sets the bitmap, because changeSurface has already arranged visibility and size.
        // The log records visibility for tracing.
        mCacheImgView.setImageBitmap(bitmap);
        SinkLog.i(TAG, "drawCacheFrame " + mCacheImgView.getVisibility());
        return true;
    }

    public Surface getSurface() {
        SinkLog.i(TAG, "getSurface " + mSurfaceType);
        Surface surface = null;
        switch (mSurfaceType) {
            case 1:
                // Needs mSurfaceHolder to be set, otherwise this throws NullPointerException.
                // Unknown types fall through and return null.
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
        // True exactly in the state where notifyCreated would fire.
        return isSurfaceViewCreated && isTextureViewCreated;
    }

    public void setSurfaceListener(ISurfaceListener listener) {
        this.mListener = listener;
    }

    public void scale(float sx) {
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Equal sizes are ignored, so passing 1920x1080 twice resizes the views only once. Only
        // width and height are ever copied from params; their other fields are never applied.
        if (params.width == mWidth && params.height == mHeight) {
            SinkLog.i(TAG, "setLayoutParams ignore " +
                    "surface:" + mSurfaceType +
                    " target:" + mWidth + "/" + mHeight);
            return;
        }

        mWidth = params.width;
        mHeight = params.height;
        SinkLog.i(TAG, "setLayoutParams " +
                "surface:" + mSurfaceType +
                " target:" + mWidth + "/" + mHeight);

        // Type 1 resizes all three views so the transparent TextureView and the cache image
        // already match when they show again.
        if (mSurfaceType == 1) {
            if (mSurfaceView != null) {
                ViewGroup.LayoutParams param = mSurfaceView.getLayoutParams();
                param.width = mWidth;
                param.height = mHeight;
                mSurfaceView.setLayoutParams(param);
            }
            if (mTextureView != null) {
                ViewGroup.LayoutParams param = mTextureView.getLayoutParams();
                param.width = mWidth;
                param.height = mHeight;
                mTextureView.setLayoutParams(param);
            }
            if (mCacheImgView != null) {
                ViewGroup.LayoutParams param = mCacheImgView.getLayoutParams();
                param.width = mWidth;
                param.height = mHeight;
                mCacheImgView.setLayoutParams(param);
            }
        } else if (mSurfaceType == 2) {
            // Type 2 resizes only the TextureView, because the SurfaceView is held at 0x0 and the
            // cache image is GONE. changeSurface(1) later sizes both from mWidth and mHeight.
            if (mTextureView != null) {
                ViewGroup.LayoutParams param = mTextureView.getLayoutParams();
                param.width = mWidth;
                param.height = mHeight;
                mTextureView.setLayoutParams(param);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so both callbacks exist by the time init
     * registers them. Each callback is given this instance.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureCallback(this);

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolderCallback(this);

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
        // Returns false when no cached frame is showing. The fade only drops the view to alpha 0
        // and leaves it VISIBLE; changeSurface restores alpha 1 on the next real switch to type 1.
        if (mCacheImgView.getVisibility() != View.VISIBLE) {
            return false;
        }
        SinkLog.i(TAG, "showDynamicSurfaceView");
        mCacheImgView
                .animate()
                .alpha(0)
                .setDuration(500)
                .setListener(null)
                .start();

        return true;
    }

}
