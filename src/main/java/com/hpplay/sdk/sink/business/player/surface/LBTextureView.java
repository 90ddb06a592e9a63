/*
 * Adapts a TextureView to the player's surface interface, so that decoded video can be drawn into
 * it and the result captured or transformed. The constructor needs an Activity as its context. It
 * switches that Activity's window to hardware acceleration and registers a texture listener. The
 * listener callbacks store the current SurfaceTexture and a created flag, then pass creation and
 * destruction on to the inherited listener. getSurface, snapShot, scale and setMirrorDisplay all
 * act on the view or the texture stored by those callbacks.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.widget.ClipTextureView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.ByteArrayOutputStream;

/**
 * 该类是TextureView的适配
 */
public class LBTextureView extends AbsSurfaceView implements ISurfaceView {
    private static final String TAG = "LBTextureView";
    private TextureView mTextureView;
    /**
     * Set true when the texture becomes available and false when it is destroyed; isCreated()
     * returns it.
     */
    boolean isCreated = false;

    /**
     * Null until the first available callback and again after destruction, so getSurface returns
     * null outside that window.
     */
    SurfaceTexture mSurfaceTexture;

    private ISnapShotListener mSnapShotListener;

    public LBTextureView(Context context, OutParameters playInfo) {
        super(context, playInfo);

        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        mTextureView = new ClipTextureView(context);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

        // Read once here, so a snapshot listener set on the Session after construction is not seen
        // by this instance.
        mSnapShotListener = Session.getInstance().mSnapShotListener;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            SinkLog.w(TAG, "onSurfaceTextureAvailable");
            // State is stored before notifying, so a listener reacting to surfaceCreated already
            // sees isCreated true and a non-null getSurface.
            mSurfaceTexture = surface;
            isCreated = true;
            if (listener != null) {
                listener.surfaceCreated(LBTextureView.this);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            SinkLog.w(TAG, "onSurfaceTextureSizeChanged");
            mSurfaceTexture = surface;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            SinkLog.w(TAG, "onSurfaceTextureDestroyed");
            // Cleared before notifying, so the listener's surfaceDestroyed sees no texture and
            // isCreated false.
            mSurfaceTexture = null;
            isCreated = false;
            if (listener != null) {
                listener.surfaceDestroyed(LBTextureView.this);
            }
            // Returning true tells TextureView to release the SurfaceTexture itself.
            stop();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public View[] getView() {
        return new View[]{mTextureView};
    }

    @Override
    public Surface getSurface(int rotateType) {
        if (mSurfaceTexture != null) {
            // A new Surface wrapper is created on every call, unlike LBSurfaceView which caches
            // one.
            return new Surface(mSurfaceTexture);
        }

        return null;
    }

    public float getRotation() {
        return mTextureView.getRotation();
    }

    @Override
    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public void scale(double scale) {
        if (mTextureView == null) {
            return;
        }

        // 缩放比例为1时改用0.9999
        if (Utils.compareTo(scale, 1) == 0) {
            scale = 0.9999;
        }
        // The same factor on both axes keeps the aspect ratio, scaling about the view's pivot.
        mTextureView.setScaleX((float) scale);
        mTextureView.setScaleY((float) scale);
    }

    /**
     * 用于获取截屏的bitmap资源
     */
    public int snapShot() {
        // Every failure path returns -1; the listener is told 4 only when a bitmap could not be
        // obtained or compressed.
        if (mSnapShotListener == null) {
            SinkLog.w(TAG, "snapShot ignore");
            return -1;
        }

        if (mTextureView == null) {
            SinkLog.w(TAG, "snapShot ignore 2");
            return -1;
        }

        // Returns null if the texture is not yet available, which is reported to the listener as
        // result 4.
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap == null) {
            SinkLog.w(TAG, "snapShot failed");
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
            return -1;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50; an empty output is reported as 4, otherwise the bytes are sent with
        // result 3.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] result = baos.toByteArray();

        if (result.length > 0) {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(3, result);
            }
        } else {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
        }

        // The JPEG bytes are already copied into result, so the bitmap's pixel memory can be freed
        // here.
        bitmap.recycle();
        // Returns 0 once a bitmap was obtained, even when compression produced no data.
        return 0;
    }

    @Override
    public void stop() {

    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams parameter) {
        mTextureView.setLayoutParams(parameter);
    }

    public void setMirrorDisplay(boolean isAdditional, int screenW, int screenH) {
        if (mTextureView != null) {
            // A new matrix each call means a previous transform never accumulates with the next
            // one.
            Matrix matrix = new Matrix();
            // With screenW 1920 the pivot is 960, so x maps to -(x-960)+960 = 1920-x. Integer
            // division means an odd width of 1921 also pivots at 960.
            if (isAdditional) {
                SinkLog.i(TAG, "setMirrorDisplay width:" + screenW
                        + ", height:" + screenH);
                matrix.reset();
                // Flips horizontally around the point (screenW/2, screenH), giving a left-right
                // mirror image of the same width.
                matrix.setScale(-1, 1, screenW / 2, screenH);
            } else {
                SinkLog.i(TAG, "setMirrorDisplay mirrorReset");
                // The identity matrix undoes any earlier mirror.
                matrix.reset();
            }
            mTextureView.setTransform(matrix);
        }
    }

    @Override
    public int getCurrentSurfaceType() {
        return 2;
    }
}
