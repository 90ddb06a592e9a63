/*
 * Bridges a native GL renderer to Android surfaces. start() reads the display's DPI and an
 * optional FFmpeg library path, initializes the native side on the caller's output surface, and
 * returns a new Surface built on the SurfaceTexture that initSurfaceTexture creates.
 * Frame-available events on that texture go to frameAvailableListener. The private helpers wrap
 * updateTexImage, the transform matrix and teardown, and the on* methods hand captured frames,
 * snapshots and black-frame events to whichever callback is set. The public setters forward
 * straight to native methods, which keep their state behind nativeContext.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.hpplay.sdk.sink.ffmpeg.FfmpegChecker;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.nio.ByteBuffer;

public class DecoderGLSurface {
    private static final String LOG_TAG = "DecoderGLSurface";

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;

    public static final int OPTION_3 = 1;
    public static final int OPTION_4 = 2;
    public static final int OPTION_5 = 3;
    public static final int OPTION_6 = 4;
    public static final int OPTION_7 = 5;
    public static final int OPTION_8 = 6;
    public static final int OPTION_9 = 7;
    public static final int OPTION_10 = 8;
    public static final int OPTION_11 = 9;
    public static final int OPTION_12 = 10;
    public static final int OPTION_13 = 11;
    public static final int OPTION_14 = 12;
    public static final int OPTION_15 = 13;
    public static final int OPTION_16 = 14;

    private long nativeContext; // accessed by native methods
    private SurfaceTexture surfaceTexture;
    private Surface outputSurface;
    private Surface decodeSurface;
    private float[] surfaceMatrix;
    private CaptureCallback captureCallback;
    private SnapshotCallback snapshotCallback;
    private BlackFrameCallback blackFrameCallback;

    /**
     * Returns null on native failure and leaves outputSurface and decodeSurface as they were. The
     * FFmpeg path stays empty unless FfmpegChecker reports the library available.
     */
    public Surface start(Context context, Surface surface, int width, int height,
                         float bufferX, float bufferY, boolean portrait) {
        DisplayMetrics screen = new DisplayMetrics();
        WindowManager window = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(screen);
        String ffmpregPath = "";
        if (FfmpegChecker.isAvailable(context)) {
            ffmpregPath = FfmpegChecker.getLibraryPath(context);
        }
        if (!_native_initialize(ffmpregPath, surface, screen.xdpi,
                screen.ydpi, width, height, bufferX, bufferY, portrait)) {
            SinkLog.i(LOG_TAG, "start error!");
            return null;
        }
        outputSurface = surface;
        // surfaceTexture is only assigned in initSurfaceTexture, so that method must have run
        // during _native_initialize for this Surface to have a texture behind it. Each successful
        // start builds a new Surface.
        decodeSurface = new Surface(surfaceTexture);
        return decodeSurface;
    }

    public void release() {
        _native_release();
    }

    public void setScale(float scale) {
        _native_set_scale(scale);
    }

    public void setFlip(boolean hfilp, boolean vflip) {
        _native_set_flip(hfilp, vflip);
    }

    /**
     * Always returns true, so the return value says nothing about whether the native snapshot
     * succeeded.
     */
    public boolean snapshot(int degree, int format) {
        _native_snapshot(degree, format);
        return true;
    }

    public void setSize(int x, int y, int width, int height) {
        _native_set_size(x, y, width, height);
    }

    public void setFilter(int type, float factor) {
        _native_set_filter(type, factor);
    }

    public void setSurface(Surface surface) {
        _native_set_surface(surface);
    }

    public void setDetection(boolean enabled) {
        _native_set_detection(enabled);
    }

    /**
     * Passing null here, or to the other two callback setters, makes the matching on* method drop
     * its events, because each one checks for null first.
     */
    public void setCaptureCallback(CaptureCallback callback) {
        captureCallback = callback;
    }

    public void setSnapshotCallback(SnapshotCallback callback) {
        snapshotCallback = callback;
    }

    public void setBlackFrameCallback(BlackFrameCallback callback) {
        blackFrameCallback = callback;
    }

    private native boolean _native_initialize(String unesurf, Surface surface,
                                              float x, float y, int width, int height, float bufferX, float bufferY,
                                              boolean portrait);

    private native boolean _native_release();

    final native void _native_update_texture();

    private native void _native_set_scale(float scale);

    private native void _native_set_flip(boolean hfilp, boolean vflip);

    private native void _native_set_filter(int type, float factor);

    private native void _native_set_size(int x, int y, int width, int height);

    private native void _native_snapshot(int degree, int format);

    private native void _native_set_surface(Surface surface);

    private native void _native_set_detection(boolean enabled);

    // Called from native code with the OES texture id
    private void initSurfaceTexture(int texid) {
        // One 16-float array, room for SurfaceTexture's 4x4 transform matrix, is allocated here
        // and then reused by getSurfaceMatrix.
        surfaceMatrix = new float[16];
        surfaceTexture = new SurfaceTexture(texid);
        // frameAvailableListener is a field initializer, so it is already set when the object is
        // constructed, even though it is declared at the end of the class.
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
    }

    private void releaseSurfaceTexture() {
        // The listener is detached before release so that no further frame callbacks reach this
        // object for a released texture.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
    }

    private void updateSurfaceTexture() {
        // Latches the newest frame into the texture; SurfaceTexture requires this call on the
        // thread whose GL context owns the texture.
        surfaceTexture.updateTexImage();
    }

    private float[] getSurfaceMatrix() {
        // Overwrites and returns the same array on every call, so a caller that keeps the
        // reference sees it change on the next call.
        surfaceTexture.getTransformMatrix(surfaceMatrix);
        return surfaceMatrix;
    }

    private void onCaptureFrame(ByteBuffer buffer, int width, int height,
                                long time) {
        if (null != captureCallback) {
            captureCallback.onCaptureFrame(buffer, width, height, time);
        }
    }

    private void onCaptureSnapshot(ByteBuffer buffer, int mime, int width,
                                   int height) {
        if (null != snapshotCallback) {
            snapshotCallback.onSnapshot(buffer, mime, width, height);
        }
    }

    private void onBlackFrame() {
        if (null != blackFrameCallback) {
            blackFrameCallback.onBlackFrame();
        }
    }

    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new FrameAvailableListener(this);
}
