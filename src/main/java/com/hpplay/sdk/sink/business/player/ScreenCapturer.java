/*
 * Takes throttled, memory-checked snapshots of a decoder surface and delivers them as JPEG bytes
 * to the session's snapshot listener. takeSnapShot needs setSurface and setSize first. It picks a
 * power-of-two downscale that fits in an eighth of free heap and asks the surface to capture at
 * that size. The surface answers through onSnapshot with raw pixels, which are wrapped in an
 * RGB_565 bitmap, compressed at quality 50 and reported with code 3. Failures report code 5 or 4
 * with no data.
 */
package com.hpplay.sdk.sink.business.player;

import android.graphics.Bitmap;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.SnapshotCallback;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ScreenCapturer implements SnapshotCallback {
    private final String TAG = "SnapShotTask";
    private ISnapShotListener listener;
    private DecoderGLSurface surface;
    private long lastSnapTime = -1;
    private int width = 0;
    private int height = 0;

    public ScreenCapturer() {
        listener = SessionManager.getInstance().snapShotListener;
    }

    /**
     * Returns -1 when there is no surface or the previous accepted call was under 5 s ago.
     * Otherwise it returns 0, even when capture fails; failures go to the listener instead.
     */
    public int takeSnapShot() {
        if (surface == null) {
            return -1;
        }
        long current = System.currentTimeMillis();
        if (current - lastSnapTime < 5 * 1000) {
            return -1;
        }
        // Stored before capture, so a failed attempt also starts the 5 s wait.
        lastSnapTime = current;
        int sampleSize = estimateSampleSize(width, height);
        if (sampleSize >= 1) {
            // Both sides use integer division: 1920x1080 with sample size 2 is captured at
            // 960x540.
            if (!surface.snapshot(width / sampleSize, height / sampleSize)) {
                if (listener != null) {
                    listener.onSnapShot(5, null);
                }
            }
            return 0;
        }

        if (listener != null) {
            SinkLog.w(TAG, "snapShot this is no valid memory");
            listener.onSnapShot(4, null);
        }
        return 0;
    }

    public void setSurface(DecoderGLSurface surface) {
        this.surface = surface;
        this.surface.setSnapshotCallback(this);
    }

    public void setSize(int videoWidth, int videoHeight) {
        width = videoWidth;
        height = videoHeight;
    }

    @Override
    public void onSnapshot(ByteBuffer pixels, int stride, int width, int height) {
        // Usable heap is the maximum heap, minus what the runtime has claimed, plus the unused
        // part of that claim.
        long freeMem = (Runtime.getRuntime().maxMemory()
                - Runtime.getRuntime().totalMemory()
                + Runtime.getRuntime().freeMemory()); // 最大内存 - 总内存 + 空闲内存
        // Needs at least 4 bytes per pixel of the delivered size.
        if (freeMem <= width * height * 4) {
            SinkLog.w(TAG, "onSnapshot this is no enough memory " + freeMem);
            if (listener != null) {
                listener.onSnapShot(4, null);
            }
            return;
        }
        // Each int holds one pixel, so the buffer yields capacity/4 ints; stride counts pixels
        // between rows.
        int[] colors = new int[pixels.capacity() / 4];
        pixels.asIntBuffer().get(colors, 0, colors.length);
        Bitmap bitmap = Bitmap.createBitmap(colors, 0, stride, width, height, Bitmap.Config.RGB_565);
        if (bitmap == null) {
            SinkLog.w(TAG, "onSnapshot create bitmap failed");
            if (listener != null) {
                listener.onSnapShot(4, null);
            }
            return;
        }
        // Re-read from SessionManager, so a listener set after construction still receives the
        // result.
        listener = SessionManager.getInstance().snapShotListener;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 50;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] b = baos.toByteArray();

        if (b.length > 0) {
            if (listener != null) {
                listener.onSnapShot(3, b);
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
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Doubles sampleSize until width*height*4/sampleSize drops below budget. Example: a 4,000,000
     * budget at 1920x1080 needs 8,294,400, then 4,147,200, then 2,073,600, so it returns 4. It
     * returns -1 when a side is not positive or the budget is at most width+height.
     */
    private int findSampleSize(long budget, int width, int height, int sampleSize) {
        if (budget > width + height && width > 0 && height > 0) {
            long need = width * height * 4 / sampleSize;
            if (need < budget) {
                return sampleSize;
            }
            return findSampleSize(budget, width, height, sampleSize * 2);
        }
        return -1;
    }

    private int estimateSampleSize(int width, int height) {
        long freeMem = (Runtime.getRuntime().maxMemory()
                - Runtime.getRuntime().totalMemory()
                + Runtime.getRuntime().freeMemory());

        SinkLog.i(TAG, "onSnapshot memory: " + freeMem);
        // The budget is an eighth of usable heap; 32,000,000 bytes free gives 4,000,000.
        return findSampleSize(freeMem / 8, width, height, 1);
    }
}
