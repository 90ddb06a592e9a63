/*
 * Takes throttled snapshots of a decoder GL surface and delivers them as JPEG bytes to the
 * session's snapshot listener. takeSnapShot asks the surface for a frame scaled down by a sample
 * size chosen from free heap memory. The surface answers through onSnapshot, which builds a
 * bitmap, compresses it and reports a status code. setSurface and setSize come first: without a
 * surface nothing happens, and a zero size makes the size search fail.
 */
package com.hpplay.sdk.sink.business.player;

import android.graphics.Bitmap;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.SnapshotListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class SnapShotTask implements SnapshotListener {

    private final String tag = "SnapShotTask";
    private DecoderGLSurface surface;
    private long lastSnapTime = -1;
    private int width = 0;
    private int height = 0;
    private ISnapShotListener listener;

    public SnapShotTask() {
        listener = Session.getInstance().mSnapShotListener;
    }

    /**
     * Returns -1 when skipped, either because there is no surface or because under 5 s have passed
     * since the last attempt, and 0 otherwise. The 5 s window restarts at every attempt, even one
     * that fails.
     */
    public int takeSnapShot() {
        int state = -1;
        if (surface != null && System.currentTimeMillis() - lastSnapTime >= 5000) {
            lastSnapTime = System.currentTimeMillis();

            int sampleSize = estimateSampleSize(width, height);
            if (sampleSize < 1) {
                if (listener != null) {
                    SinkLog.w(tag, "snapShot this is no valid memory");
                    listener.onSnapShot(4, null);
                }
                return 0;
            }
            // A true result ends the call here, and the frame arrives later in onSnapshot. A false
            // result reports status 5 with no data at once.
            if (surface.snapshot(width / sampleSize, height / sampleSize)) {
                return 0;
            }
            if (listener != null) {
                listener.onSnapShot(5, null);
            }
            state = 0;
        }
        return state;
    }


    public void setSurface(DecoderGLSurface decoderGLSurface) {
        surface = decoderGLSurface;
        surface.setSnapshotListener(this);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSnapshot(ByteBuffer data, int stride, int width, int height) {
        long mem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        // Free memory is max heap minus total plus free. If it is not above width times height
        // times 4 bytes, status 4 is reported instead of a bitmap.
        if (mem <= width * height * 4) {
            SinkLog.w(tag, "onSnapshot this is no enough memory " + mem);
            if (listener != null) {
                listener.onSnapShot(4, null);
            }
        } else {
            final int[] pixels = new int[data.capacity() / 4];
            data.asIntBuffer().get(pixels, 0, pixels.length);
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, stride, width, height, Bitmap.Config.RGB_565);
            if (bitmap == null) {
                SinkLog.w(tag, "onSnapshot create bitmap failed");
                if (listener != null) {
                    listener.onSnapShot(4, null);
                }
            } else {
                // The listener is read from the session again here, so one set after construction
                // is still used.
                listener = Session.getInstance().mSnapShotListener;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded as JPEG at quality 50. An empty result reports status 4; a
                // non-empty one reports status 3 with the bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] bytes = baos.toByteArray();
                if (bytes.length > 0) {
                    if (listener != null) {
                        listener.onSnapShot(3, bytes);
                    }
                } else {
                    if (listener != null) {
                        listener.onSnapShot(4, null);
                    }
                }
                bitmap.recycle();
                try {
                    baos.close();
                } catch (Exception e) {
                    SinkLog.w(tag, e);
                }
            }
        }
    }

    /**
     * Doubles sampleSize until a 4-byte-per-pixel bitmap divided by it falls below mem. Returns -1
     * if mem is not above width plus height or if either side is not positive. For example,
     * 1920x1080 needs 8294400 bytes; with mem 3000000, sizes 1 and 2 fail and 4 gives 2073600, so
     * 4 is returned.
     */
    private int findSampleSize(long mem, int width, int height, int sampleSize) {
        if (mem > width + height && width > 0 && height > 0) {
            int bitmapSize = width * height * 4;
            if ((bitmapSize / sampleSize) >= mem) {
                return findSampleSize(mem, width, height, sampleSize * 2);
            } else {
                return sampleSize;
            }
        }
        return -1;
    }

    private int estimateSampleSize(int bitmapWidth, int bitmapHeight) {
        long mem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        SinkLog.i(tag, "onSnapshot memory: " + mem);
        // Only one eighth of the free heap is passed to the search, which starts at sample size 1.
        return findSampleSize(mem / 8, bitmapWidth, bitmapHeight, 1);
    }

}
