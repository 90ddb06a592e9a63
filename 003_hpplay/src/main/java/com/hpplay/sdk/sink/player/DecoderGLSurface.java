/*
 * Bridges a native GL renderer to Android surfaces: start passes the output Surface to native
 * initialization and, on a nonzero session id, returns a new Surface over the GlTexture for a
 * decoder to draw into. The setters for rotation, scale, flip, size, extra output surfaces and
 * black/green detection each pass straight to a native method and keep no Java state. The private
 * texture helpers and the on* callbacks are not called from Java in this class. The callbacks
 * forward to a listener only when one is set. Static mode and defaultScale are shared by all
 * instances through getDefaultScale.
 */
package com.hpplay.sdk.sink.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.nio.ByteBuffer;

public class DecoderGLSurface {

    /**
     * Shared by every instance. getDefaultScale returns it only when mode isn't MODE_PRIMARY.
     */
    private static float defaultScale = 1;
    /**
     * Static and public with no setter, so any code can switch it. Its default of 0 matches
     * neither constant, and getDefaultScale then returns defaultScale.
     */
    public static int mode;
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;

    @SuppressWarnings("checkstyle:membername")
    private long nativeContext;
    private int sessionId;
    private GlTexture surfaceTexture;
    private float[] surfaceMatrix;

    private Surface previewSurface;
    private Surface inputSurface;
    /**
     * Built at construction with a reference to this object. It is attached to the texture only in
     * initSurfaceTexture.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new FrameAvailableListener(this);

    private static final String TAG = "DecoderGLSurface";
    private CaptureFrameListener captureListener;
    private BlackFrameListener blackFrameListener;
    private GreenFrameListener greenFrameListener;
    private SnapshotListener snapshotListener;

    /**
     * Returns null when native initialization yields session id 0, and then leaves sessionId,
     * inputSurface and previewSurface unchanged. On success the returned Surface wraps
     * surfaceTexture, so initSurfaceTexture must already have set it by the time
     * _native_initialize returns.
     */
    public Surface start(Surface surface, int videoTex, float scale, int rotate, boolean flipHorizontal, boolean flipVertical) {
        int sessionId = _native_initialize(surface, videoTex, scale, rotate, flipHorizontal, flipVertical);
        Surface previewSurface = null;
        if (sessionId == 0) {
            SinkLog.i(TAG, "start error!");
        } else {
            this.sessionId = sessionId;
            inputSurface = surface;
            this.previewSurface = new Surface(surfaceTexture);
            previewSurface = this.previewSurface;
        }

        return previewSurface;
    }


    public void release() {
        _native_release();
    }

    public void setRotate(int degree) {
        _native_set_rotate(degree);
    }

    public void setScale(float value) {
        _native_set_scale(value);
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        _native_set_flip(horizontal, vertical);
    }

    /**
     * Always returns true. The native call returns void, so the boolean says nothing about its
     * outcome.
     */
    public boolean snapshot(int width, int height) {
        _native_snapshot(width, height);
        return true;
    }

    public void setSize(int width, int height, int left, int top, int rendMode) {
        _native_set_size(width, height, left, top, rendMode);
    }

    public void addSurface(Surface surface, int id) {
        _native_add_surface(surface, id);
    }

    public void removeSurface(int id) {
        _native_sub_surface(id);
    }

    public void setDetection(boolean hasBlack, boolean hasGreen) {
        _native_set_detection(hasBlack, hasGreen);
    }

    public void setCaptureListener(CaptureFrameListener listener) {
        this.captureListener = listener;
    }

    public void setSnapshotListener(SnapshotListener listener) {
        this.snapshotListener = listener;
    }

    public void setBlackFrameListener(BlackFrameListener listener) {
        this.blackFrameListener = listener;
    }

    public void setGreenFrameListener(GreenFrameListener listener) {
        this.greenFrameListener = listener;
    }

    public int getSessionId() {
        return sessionId;
    }

    private void initSurfaceTexture(int textureId) {
        // Sixteen floats is the size getTransformMatrix fills. The array is allocated once per
        // texture and reused by getSurfaceMatrix.
        surfaceMatrix = new float[16];
        surfaceTexture = new GlTexture(this, textureId);
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
    }

    private void releaseSurfaceTexture() {
        // Detaching the listener sits in try so that, even if it throws, finally still releases
        // the texture and drops the reference. Call this once per initSurfaceTexture, since
        // afterwards surfaceTexture is null.
        try {
            surfaceTexture.setOnFrameAvailableListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private void updateSurfaceTexture() {
        // Latches the newest frame into the GL texture. This needs a texture set by
        // initSurfaceTexture and not yet released.
        surfaceTexture.updateTexImage();
    }

    private float[] getSurfaceMatrix() {
        // Overwrites and returns the same shared array each time. A caller that needs the values
        // past the next call must copy them.
        surfaceTexture.getTransformMatrix(surfaceMatrix);
        return surfaceMatrix;
    }

    private void onCaptureFrame(ByteBuffer data, int width, int height, long timestamp) {
        // The frame is dropped silently when no capture listener is set. The snapshot, black-frame
        // and green-frame callbacks below follow the same pattern.
        if (this.captureListener != null) {
            this.captureListener.onCaptureFrame(data, width, height, timestamp);
        }
    }

    private void onCaptureSnapshot(ByteBuffer data, int width, int height, int flip) {
        if (this.snapshotListener != null) {
            this.snapshotListener.onSnapshot(data, width, height, flip);
        }
    }

    private void onBlackFrame() {
        if (this.blackFrameListener != null) {
            this.blackFrameListener.onBlackFrame();
        }
    }

    private void onGreenFrame() {
        if (this.greenFrameListener != null) {
            this.greenFrameListener.onGreenFrame();
        }
    }

    private native int _native_initialize(Surface surface, int videoTex, float scale, int rotate, boolean flipHorizontal, boolean flipVertical);

    private native boolean _native_release();

    private native void _native_set_rotate(int degree);

    private native void _native_set_scale(float scale);

    private native void _native_set_flip(boolean horizontal, boolean vertical);

    private native void _native_snapshot(int width, int height);

    private native void _native_set_size(int width, int height, int left, int top, int mode);

    private native void _native_add_surface(Surface surface, int flag);

    private native void _native_sub_surface(int flag);

    private native void _native_set_detection(boolean hasBlack, boolean hasGreen);

    final native void _native_update_texture();

    public static void setDefaultScale(float mDefaultScale) {
        DecoderGLSurface.defaultScale = mDefaultScale;
    }

    public static float getDefaultScale() {
        // Example: with mode 2 and setDefaultScale(0.8f) this returns 0.8. Switching mode to 1
        // makes it return 1, whatever was stored.
        return mode == MODE_PRIMARY ? 1 : defaultScale;
    }

}
