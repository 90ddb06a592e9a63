/*
 * Presents a ClipTextureView as the player's video output. Its texture listener stores the current
 * SurfaceTexture and a created flag and forwards lifecycle events to the listener inherited from
 * AbsSurfaceView. getSurface wraps the stored texture in a new Surface on each call. It returns
 * null before the texture is available or after it has been destroyed. Snapshots read the view's
 * bitmap, encode it as JPEG and send the bytes to the session's snapshot listener. Mirroring is
 * applied as a transform matrix on the view.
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

public class LBTextureView extends AbsSurfaceView {
    private static final String TAG = "LBTextureView";
    private TextureView mTextureView;
    SurfaceTexture mSurfaceTexture;
    boolean isCreated = false;
    private ISnapShotListener mSnapShotListener;

    /**
     * The context must be an Activity or the cast throws. The window is made hardware accelerated
     * because a TextureView only draws in hardware-accelerated windows.
     */
    public LBTextureView(final Context context, OutParameters playInfo) {
        super(context, playInfo);
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        mTextureView = new ClipTextureView(context);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mSnapShotListener = Session.getInstance().mSnapShotListener;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            SinkLog.w(TAG, "surfaceCreated");
            // The texture is stored so getSurface can wrap it. This callback is the point at which
            // getSurface stops returning null.
            mSurfaceTexture = surface;
            isCreated = true;
            if (listener != null) {
                listener.surfaceCreated(LBTextureView.this);
            }
        }


        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            SinkLog.w(TAG, "surfaceDestroyed");
            mSurfaceTexture = null;
            isCreated = false;
            if (listener != null) {
                listener.surfaceDestroyed(LBTextureView.this);
            }
            // Returning true lets the TextureView release the SurfaceTexture, since no reference
            // to it is kept here.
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
    public Surface getSurface(int type) {
        if (mSurfaceTexture != null) {
            // Each call builds a new Surface over the same texture. This class neither keeps nor
            // releases those Surface objects.
            return new Surface(mSurfaceTexture);
        } else {
            return null;
        }
    }

    /**
     * Reports the inner TextureView's rotation rather than any rotation of this wrapper.
     */
    public float getRotation() {
        return mTextureView.getRotation();
    }

    @Override
    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public void scale(double scale) {
        if (mTextureView != null) {
            // an exact 1.0 scale is replaced by a value just below it
            if (Utils.compareTo(scale, 1.0) == 0) {
                scale = 0.9999f;
            }
            mTextureView.setScaleX((float) scale);
            mTextureView.setScaleY((float) scale);
        }
    }

    @Override
    public void stop() {
    }

    /**
     * Returns -1 when there is no listener, no view, or no bitmap; only the missing bitmap also
     * reports status 4. Otherwise it returns 0 even when encoding produced no bytes, in which case
     * status 4 is sent instead of 3.
     */
    public int snapShot() {
        if (mSnapShotListener == null) {
            SinkLog.w(TAG, "snapShot ignore");
            return -1;
        }
        if (mTextureView == null) {
            SinkLog.w(TAG, "snapShot ignore 2");
            return -1;
        }
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap == null) {
            SinkLog.w(TAG, "snapShot failed");
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
            return -1;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 50 keeps the snapshot payload small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] data = baos.toByteArray();
        if (data.length > 0) {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(3, data);
            }
        } else {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
        }
        // The bitmap is recycled only after its bytes have been copied into data, so the array
        // stays valid for the listener.
        bitmap.recycle();
        return 0;
    }


    @Override
    public int getCurrentSurfaceType() {
        return 2;
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams params) {
        mTextureView.setLayoutParams(params);
    }


    /**
     * With on set, scale(-1, 1) about x = width/2 mirrors horizontally. A 1920-wide view maps x to
     * 1920 - x. The pivot y has no effect because the vertical scale is 1. With on cleared, the
     * identity matrix removes any mirroring.
     */
    public void setMirrorDisplay(boolean on , int width , int height){
        if(mTextureView != null){
            Matrix matrix = new Matrix();
            if(on){
                SinkLog.i(TAG, "setMirrorDisplay width:" + width + ", height:"+ height);
                matrix.reset();
                matrix.setScale(-1, 1, width / 2, height);
            }  else {
                SinkLog.i(TAG, "setMirrorDisplay mirrorReset");
                matrix.reset();
            }

            mTextureView.setTransform(matrix);
        }
    }
}
