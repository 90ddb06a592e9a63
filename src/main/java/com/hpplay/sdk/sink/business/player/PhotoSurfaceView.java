/*
 * Hands photo display to the host app instead of drawing it. It hosts a translucent full-size
 * SurfaceView and tells the session's mPhotoSurfaceListener when to show or dismiss, passing the
 * key, a flag that is false for mirror casts and true otherwise, and the play URL. The show call
 * needs both loadImage data and a created surface, so it fires from whichever of the two comes
 * second. Load results come back through showImageSuccess and showImageFailed, while rotate and
 * scale are unsupported.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 通过SurfaceView回调给调用方显示图片
 */

public class PhotoSurfaceView extends PhotoView implements SurfaceHolder.Callback {
    private final String TAG = "PhotoSurfaceView";
    private SurfaceView mSurfaceView;
    /**
     * Both must be true before the show callback fires; surfaceDestroyed clears both, so after the
     * surface is rebuilt a new loadImage is needed.
     */
    private boolean isSurfaceAvailable = false, isPreparedData = false;
    private Session mSession;
    /**
     * Declared here, so this class reads its own field, which only loadImage sets.
     */
    private OutParameters mPlayInfo;

    public PhotoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        mSession = Session.getInstance();
        mSurfaceView = new SurfaceView(context);
        // Sets the translucent format and registers this view for surface lifecycle callbacks
        // before the surface is added.
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mSurfaceView, params);
    }

    @Override
    public void loadImage(OutParameters info) {
        SinkLog.i(TAG, "loadImageView " + isSurfaceAvailable);
        mPlayInfo = info;
        isPreparedData = true;
        callbackShowImage();
    }

    private void callbackShowImage() {
        // Called from loadImage and surfaceCreated; e.g. loadImage before the surface exists only
        // sets its flag, and the later surfaceCreated sends the show.
        if (isPreparedData && isSurfaceAvailable) {
            SinkLog.i(TAG, "callbackShowImage");
            if (mSession.mPhotoSurfaceListener != null) {
                if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    mSession.mPhotoSurfaceListener.onShowSurfaceView(mPlayInfo.getKey(), false, mPlayInfo.getPlayUrl());
                } else {
                    mSession.mPhotoSurfaceListener.onShowSurfaceView(mPlayInfo.getKey(), true, mPlayInfo.getPlayUrl());
                }
            }
        }
    }

    @Override
    public void dismissImageView() {
        if (mSession.mPhotoSurfaceListener != null && mPlayInfo != null) {
            // mPlayInfo is set only in loadImage, so nothing is reported before an image was loaded.
            if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                mSession.mPhotoSurfaceListener.onDismissSurfaceView(mPlayInfo.getKey(), false, mPlayInfo.getPlayUrl());
            } else {
                mSession.mPhotoSurfaceListener.onDismissSurfaceView(mPlayInfo.getKey(), true, mPlayInfo.getPlayUrl());
            }
        }
    }

    @Override
    public boolean responseKeyEvent(KeyEvent event) {
        return super.responseKeyEvent(event);
    }

    @Override
    public void showImage() {
    }

    @Override
    public void showImageSuccess(String key) {
        // The key is not used; results go to the photo listener, if one is set.
        if (null != mPhotoListener) {
            mPhotoListener.onLoadSuccess();
        }
    }

    @Override
    public void showImageFailed(String key) {
        if (null != mPhotoListener) {
            mPhotoListener.onLoadFailed();
        }
    }

    @Override
    public void showError() {
    }

    @Override
    public void loadCachePhoto(final String url) {
    }

    @Override
    public void loadNetPhoto(String url) {

    }

    @Override
    public int scale(float scale) {
        // -1 reports the operation as unsupported; rotation always reads as 0.
        return -1;
    }

    @Override
    public int rotate(int direction, long duration) {
        return -1;
    }

    @Override
    public int getImageRotation() {
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceAvailable = true;
        callbackShowImage();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceAvailable = false;
        // Clearing the data flag too keeps a recreated surface from announcing the old play info.
        isPreparedData = false;
    }

}
