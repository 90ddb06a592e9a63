/*
 * Draws raw YUV frames onto a Surface through a native renderer whose handle is kept in
 * nativeContext. initRender creates the renderer for one of five accepted format codes, renderYuv
 * checks the buffer and draws, and releaseRender frees it. A second initRender is refused until
 * releaseRender has run, and renderYuv does nothing without a live handle.
 */
package com.hpplay.sdk.sink.player;

import android.view.Surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class YuvRender {
    private static final String TAG = "YuvRender";
    public static final int FOURCC_I420 = 1, FOURCC_YV12 = 2, FOURCC_NV12 = 3, FOURCC_NV21 = 4, FOURCC_Y411 = 5;

    /**
     * Zero means no native renderer; any other value is the handle returned by nativeInit.
     */
    private long nativeContext = 0;

    public boolean initRender(Surface surface, int inputFormat) {
        if (nativeContext != 0) {
            SinkLog.i(TAG, "initRender ignore");
            return false;
        }

        if (surface == null) {
            SinkLog.i(TAG, "initRender ignore 2");
            return false;
        }

        SinkLog.i(TAG, "initRender " + inputFormat);
        switch (inputFormat) {
            case FOURCC_I420:
            case FOURCC_YV12:
            case FOURCC_NV12:
            case FOURCC_NV21:
            case FOURCC_Y411:
                nativeContext = nativeInit(surface, inputFormat);
                return (nativeContext != 0);

            default:
                return false;
        }
    }

    public boolean releaseRender() {
        if (nativeContext == 0) {
            return false;
        }

        nativeRelease(nativeContext);
        // Zeroing the handle lets initRender run again and makes a second release return false.
        nativeContext = 0;

        return true;
    }

    public boolean renderYuv(byte[] bytes, int stride0, int stride1, int width, int height) {
        if (nativeContext == 0) {
            SinkLog.w(TAG, "renderYuv ignore 1");
            return false;
        }

        // Requires at least stride0 * stride1 * 3 / 2 bytes, for example 1920 * 1080 * 3 / 2 =
        // 3,110,400. Width and height play no part in this check.
        if (bytes == null || bytes.length < stride0 * stride1 * 3 / 2) {
            SinkLog.w(TAG, "renderYuv ignore 2");
            return false;
        }

        SinkLog.w(TAG, "renderYuv");
        nativeRender(nativeContext, bytes, stride0, stride1, width, height);

        return true;
    }

    private native long nativeInit(Surface surface, int format);

    private native void nativeRelease(long nativeContext);

    private native void nativeRender(long nativeContext, byte[] bytes, int width, int stride0, int stride1, int height);
}
