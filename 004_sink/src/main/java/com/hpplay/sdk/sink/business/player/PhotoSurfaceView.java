/*
 * Hands photo display to an outside renderer. It adds a translucent SurfaceView and, once the
 * surface exists and play parameters have arrived, reports the photo's key, url and a cast flag to
 * the session's surface callback. The two readiness flags can be set in either order, and
 * whichever arrives second triggers callbackShowImage. Loading, rotation and scaling do nothing
 * here, while load results reach PhotoView.onStart or onStop through showImageSuccess and
 * showImageFailed.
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
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * surface 渲染图片
 */
public class PhotoSurfaceView extends PhotoView implements SurfaceHolder.Callback {
    private final String logTag = "PhotoSurfaceView";
    private boolean isSurfaceReady = false;
    private boolean isParamsLoaded = false;
    private SurfaceView surfaceView;
    private SessionManager sinkStore;
    /**
     * Parameters used by the show and dismiss callbacks; only loadImageView sets them.
     */
    private OutParameters outParameters2;

    public PhotoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        sinkStore = SessionManager.getInstance();
        surfaceView = new SurfaceView(context);
        // The translucent format gives the surface an alpha channel; registering this view as the
        // callback feeds surfaceCreated and surfaceDestroyed into the readiness flags.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(surfaceView, fl);
    }

    @Override
    public void loadImageView(OutParameters info) {
        SinkLog.i(logTag, "loadImageView " + isSurfaceReady);
        this.outParameters2 = info;
        isParamsLoaded = true;
        callbackShowImage();
    }

    @Override
    public int rotate(int degreeAngle, long duration) {
        // Rotation and scaling are not supported here, and -1 is the same failure code
        // PhotoImageView returns.
        return -1;
    }

    @Override
    public int getRotationAngle() {
        return 0;
    }

    @Override
    public int scale(float diff) {
        return -1;
    }

    private void callbackShowImage() {
        if (isParamsLoaded && isSurfaceReady) {
            SinkLog.i(logTag, "callbackShowImage");
            if (sinkStore.surfaceViewShowCallback != null) {
                // castType 2 passes false and every other type passes true, the same split
                // dismissImageView uses.
                if (outParameters2.castType == 2) {
                    sinkStore.surfaceViewShowCallback.onShowSurfaceView(outParameters2.getKey(), false, outParameters2.getPlayUrl());
                } else {
                    sinkStore.surfaceViewShowCallback.onShowSurfaceView(outParameters2.getKey(), true, outParameters2.getPlayUrl());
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
        // Reached from PhotoView.release; outParameters2 must already have been set by
        // loadImageView.
        if (sinkStore.surfaceViewShowCallback != null) {
            if (outParameters2.castType == 2) {
                sinkStore.surfaceViewShowCallback.onDismissSurfaceView(outParameters2.getKey(), false, outParameters2.getPlayUrl());
            } else {
                sinkStore.surfaceViewShowCallback.onDismissSurfaceView(outParameters2.getKey(), true, outParameters2.getPlayUrl());
            }
        }
    }

    @Override
    public void showLocalPhoto(String url) {
    }

    @Override
    public void showRemotePhoto(String url) {
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return super.handleKeyEvent(event);
    }

    @Override
    public void showImageSuccess(String url) {
        // listener is this view itself unless setListener replaced it, so these calls run
        // PhotoView.onStart and onStop.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void showImageFailed(String url) {
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        callbackShowImage();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing isParamsLoaded too means a recreated surface does not show anything by itself;
        // loadImageView has to be called again.
        isSurfaceReady = false;
        isParamsLoaded = false;
    }
}
