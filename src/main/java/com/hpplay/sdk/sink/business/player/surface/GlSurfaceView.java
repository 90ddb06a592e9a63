/*
 * Provides a TextureView-backed output for the player. TextureListener keeps surfaceTexture and
 * available in step with the texture's lifetime and reports changes to surfaceListener, while
 * getSurface wraps the current texture in a Surface. The class also scales and mirrors the view
 * and grabs its current picture as a JPEG for the snapshot listener.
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
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.ByteArrayOutputStream;

public class GlSurfaceView extends SurfaceHolderWrapper {
    private static final String TAG = "LBTextureView";
    private TextureView textureView;
    SurfaceTexture surfaceTexture;
    private ISnapShotListener snapShotListener;
    boolean available = false;

    public GlSurfaceView(Context context, OutParameters param) {
        // After the base setup, the context is cast to Activity, so any other context throws. Its
        // window is made hardware accelerated because a TextureView draws only in such a window.
        super(context, param);
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        textureView = new ClipTextureView(context);
        // textureListener is a field initializer, which runs before this constructor body, so it
        // is already set here.
        textureView.setSurfaceTextureListener(textureListener);
        // The listener is read once here, so a later change in SessionManager is not seen.
        snapShotListener = SessionManager.getInstance().snapShotListener;
    }

    private TextureView.SurfaceTextureListener textureListener = new TextureListener(this);

    @Override
    public View[] getViews() {
        return new View[]{textureView};
    }

    @Override
    public Surface getSurface(int castType) {
        if (surfaceTexture != null) {
            // Each call wraps the texture in a new Surface; the result is null until the texture
            // is available and again after it is destroyed.
            return new Surface(surfaceTexture);
        }
        return null;
    }

    public float getRotation() {
        return textureView.getRotation();
    }

    @Override
    public boolean isCreated() {
        return available;
    }

    @Override
    public void setScale(double scale) {
        if (textureView != null) {
            // An exact scale of 1 is set as 0.9999, so setScale(1.0) leaves the view at 0.9999 on
            // both axes.
            if (SinkUtils.compareDouble(scale, 1f) == 0) {
                scale = 0.9999;
            }
            textureView.setScaleX((float) scale);
            textureView.setScaleY((float) scale);
        }
    }

    @Override
    public void release() {

    }

    /**
     * Returns 0 whenever a bitmap was grabbed, even if the JPEG came out empty. Returns -1 when
     * the listener or view is missing or getBitmap gives null. The listener gets 3 with the bytes,
     * or 4 with null on failure.
     */
    public int takeSnapShot() {
        int ret = -1;
        if (snapShotListener == null) {
            SinkLog.w(TAG, "snapShot ignore");
        } else if (textureView == null) {
            SinkLog.w(TAG, "snapShot ignore 2");
        } else {
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap == null) {
                SinkLog.w(TAG, "snapShot failed");
                if (snapShotListener != null)
                    snapShotListener.onSnapShot(4, null);
            } else {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // 把位图压缩为JPEG字节
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] bytes = stream.toByteArray();
                if (bytes.length > 0) {
                    if (snapShotListener != null)
                        snapShotListener.onSnapShot(3, bytes);
                } else {
                    if (snapShotListener != null)
                        snapShotListener.onSnapShot(4, null);
                }
                // The bitmap is recycled once its bytes are taken, so it must not be used
                // afterwards.
                bitmap.recycle();
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int getSurfaceType() {
        return 2;
    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        textureView.setLayoutParams(layoutParams);
    }


    public void setMirrorDisplay(boolean mirror, int mWidth, int mHeight) {
        if (textureView != null) {
            Matrix matrix = new Matrix();
            if (mirror) {
                SinkLog.i(TAG, "setMirrorDisplay width:" + mWidth + ", height:" + mHeight);
                matrix.reset();
                // Flips horizontally about x = mWidth / 2, using integer division. For width 1920
                // the pivot is 960 and x 0 maps to 1920; y is unchanged.
                matrix.setScale(-1, 1, mWidth / 2, mHeight);
            } else {
                SinkLog.i(TAG, "setMirrorDisplay mirrorReset");
                // The identity matrix clears any earlier mirroring.
                matrix.reset();
            }
            textureView.setTransform(matrix);
        }
    }

}
