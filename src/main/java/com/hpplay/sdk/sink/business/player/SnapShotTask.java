/*
 * Captures a downscaled video frame from the decoder's GL surface and returns it as JPEG bytes
 * through the session's snapshot listener. snapShot needs a surface from setDecoderGLSurface and
 * the frame size from setVideoSize. It allows one request per 5 seconds, picks a power-of-two
 * downscale from free heap, and asks the surface to render at that size. The surface later calls
 * onSnapshot with the pixels, which become an RGB_565 bitmap compressed at quality 50. Results go
 * out as code 3 with bytes, or code 4 or 5 with null.
 */
package com.hpplay.sdk.sink.business.player;

import android.graphics.Bitmap;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * shot the video screen
 */
public class SnapShotTask implements DecoderGLSurface.SnapshotListener {
    private final String TAG = "SnapShotTask";
    private ISnapShotListener mSnapShotListener;
    private DecoderGLSurface mDecoderGLSurface;
    /**
     * Starting at -1 lets the first request pass the 5-second check.
     */
    private long mPreShotTime = -1;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public SnapShotTask() {
        mSnapShotListener = Session.getInstance().mSnapShotListener;
    }

    /**
     * start to screenshot
     *
     * @return -1 if there is no surface or the last shot was less than 5 seconds ago, else 0
     */
    public int snapShot() {
        if (mDecoderGLSurface == null) {
            return -1;
        }
        if (System.currentTimeMillis() - mPreShotTime < 5000) {
            return -1;
        }
        mPreShotTime = System.currentTimeMillis();
        // Example: for 1920x1080 with a limit of 4,000,000, size 1 gives 8,294,400 and size 2
        // gives 4,147,200, both too big, so size 4 (2,073,600) is chosen and the shot is 480x270.
        int shotScale = calculateSize(mVideoWidth, mVideoHeight);
        // A scale of -1 comes back when width or height is zero or the limit is not above width
        // plus height.
        if (shotScale < 1) {
            if (mSnapShotListener != null) {
                SinkLog.w(TAG, "snapShot this is no valid memory");
                mSnapShotListener.onSnapShot(4, null);
            }
            // Returns 0 even here, since the failure already went to the listener.
            return 0;
        }
        int width = mVideoWidth / shotScale;
        int height = mVideoHeight / shotScale;
        boolean success = mDecoderGLSurface.snapshot(width, height);
        if (!success && mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(5, null);
        }
        return 0;
    }

    public void setDecoderGLSurface(DecoderGLSurface DecoderGLSurface) {
        mDecoderGLSurface = DecoderGLSurface;
        mDecoderGLSurface.setSnapshotListener(this);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void onSnapshot(final ByteBuffer buf, int rowStride, final int width, final int height) {
        // Heap still obtainable is the maximum minus allocated plus the free part of allocated.
        long leftMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        if (leftMemory <= width * height * 4) {
            SinkLog.w(TAG, "onSnapshot this is no enough memory " + leftMemory);
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
            return;
        }
        // Each int holds one packed pixel, and rowStride is passed as the stride in those ints.
        final int intsize = buf.capacity() / 4;
        final int[] objs = new int[intsize];
        buf.asIntBuffer().get(objs, 0, objs.length);
        final Bitmap bitmap = Bitmap.createBitmap(objs, 0, rowStride, width, height, Bitmap.Config.RGB_565);
        if (bitmap == null) {
            SinkLog.w(TAG, "onSnapshot create bitmap failed");
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
            return;
        }
        // Re-reads the session listener so the result goes to the current one, not the one cached
        // at construction.
        mSnapShotListener = Session.getInstance().mSnapShotListener;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] array = baos.toByteArray();
        if (array.length > 0) {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(3, array);
            }
        } else {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
        }
        // Recycling after compression frees the pixel memory at once instead of waiting for
        // collection.
        bitmap.recycle();
        try {
            baos.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    // doubles the downscale factor until the frame fits under the memory limit
    private int getScaleValue(long limitmemory, int width, int height, int size) {
        if (limitmemory > width + height && width > 0 && height > 0) {
            return width * height * 4 / size >= limitmemory ? getScaleValue(limitmemory, width, height, size * 2) : size;
        } else {
            return -1;
        }
    }

    private int calculateSize(int width, int height) {
        long leftMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        SinkLog.i(TAG, "onSnapshot memory: " + leftMemory);
        // Only one eighth of free heap may be used by a full-resolution frame.
        return getScaleValue(leftMemory / 8, width, height, 1);
    }
}
