/*
 * Passes photo display to a listener held by Session instead of drawing the image itself. The view
 * owns a translucent SurfaceView. It tells the listener to show once a load has been requested and
 * the surface exists, in whichever order those two events arrive. Rotation and scaling are not
 * supported and return -1.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PhotoSurfaceView extends PhotoView implements SurfaceHolder.Callback {

    private final String TAG = "PhotoSurfaceView";
    private SurfaceView surfaceView;
    private Session session;
    /**
     * This holds the play info from loadImage and is the only source of the key, URL and castType
     * passed to the show and dismiss calls.
     */
    private OutParameters playInfo2;
    /**
     * These initializers run after PhotoView's constructor has called initView. initView does not
     * set them, so both start false.
     */
    private boolean surfaceReady = false;
    private boolean loadRequested = false;

    public PhotoSurfaceView(Context context) {
        super(context);
    }

    /**
     * session and surfaceView have no initializers, so the values set here survive the rest of
     * construction.
     */
    @Override
    public void initView(Context context) {
        session = Session.getInstance();
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        //创建Surface，monitor it's state
        surfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(surfaceView, params);
    }

    @Override
    public void loadImage(OutParameters playInfo) {
        SinkLog.i(TAG, "loadImageView " + surfaceReady);

        this.playInfo2 = playInfo;
        // The request is recorded before trying to show. If the surface already exists, the
        // listener is notified now; otherwise surfaceCreated does it later.
        loadRequested = true;
        callbackShowImage();
    }

    @Override
    public int rotate(int constantCode, long duration) {
        return -1;
    }

    @Override
    public int getRotationDegrees() {
        return 0;
    }

    @Override
    public int scale(float scale) {
        return -1;
    }

    // surface 准备好并且已请求加载图片时，通知显示
    private void callbackShowImage() {
        // Both flags must be true. The listener gets false for castType 2 and true for any other
        // castType, together with the key and play URL.
        if (!loadRequested) {
            return;
        }
        if (surfaceReady) {
            SinkLog.i(TAG, "callbackShowImage");
            if (session.mPhotoSurfaceListener != null) {
                if (playInfo2.castType == 2) {
                    session.mPhotoSurfaceListener.onShowSurfaceView(
                            playInfo2.getKey(), false, playInfo2.getPlayUrl());
                } else {
                    session.mPhotoSurfaceListener.onShowSurfaceView(
                            playInfo2.getKey(), true, playInfo2.getPlayUrl());
                }
            }
        }
    }

    @Override
    public void showImageView() {

    }

    @Override
    public void showErrorTip() {

    }

    @Override
    public void dismissImageView() {
        if (session.mPhotoSurfaceListener != null && playInfo2 != null) {
            // Uses the same castType-to-flag mapping as callbackShowImage. Nothing is dismissed
            // while playInfo2, which is set only by loadImage, is still null.
            if (playInfo2.castType == 2) {
                session.mPhotoSurfaceListener.onDismissSurfaceView(
                        playInfo2.getKey(), false, playInfo2.getPlayUrl());
            } else {
                session.mPhotoSurfaceListener.onDismissSurfaceView(
                        playInfo2.getKey(), true, playInfo2.getPlayUrl());
            }
        }
    }

    @Override
    public void showLocalPhoto(String localPath) {

    }

    @Override
    public void showNetPhoto(String url) {

    }


    @Override
    public boolean responseKeyEvent(KeyEvent keyEvent) {
        return super.responseKeyEvent(keyEvent);
    }

    @Override
    public void showImageSuccess(String url) {
        // By default callback is this view, set in the PhotoView constructor. So these calls
        // forward to PhotoView.onLoadSuccess and onLoadFailed unless setCallback has replaced it.
        if (callback != null) {
            callback.onLoadSuccess();
        }
    }

    @Override
    public void showImageFailed(String url) {
        if (callback != null) {
            callback.onLoadFailed();
        }
    }


    //surfaceview 创建
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        callbackShowImage();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // loadRequested is cleared as well, so a recreated surface does not show the old photo
        // again; a new loadImage call is needed.
        surfaceReady = false;
        loadRequested = false;
    }
}
