/*
 * Links a native renderer to Android surfaces. start passes the output surface and transform
 * settings to native setup and returns a Surface over a SurfaceTexture for a producer to draw
 * into. Each frame arriving on that texture is latched, its transform matrix is read, and the
 * native side is told to update. Setters forward rotation, scale, flip, size, extra surfaces and
 * detection flags straight to native methods. The private onX methods relay frames, snapshots and
 * black or green frame events to whichever listener is set. The static mode and globalScale decide
 * the scale reported for every instance.
 */
package com.hpplay.sdk.sink.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.nio.ByteBuffer;

public class DecoderGLSurface {
    private static final String TAG = "DecoderGLSurface";

    public final static int MODE_NORMAL = 1;
    public final static int MODE_ALT = 2;
    /**
     * Static, so shared by all instances; defaults to 0, which is neither mode, and only
     * MODE_NORMAL is tested, in getGlobalScale.
     */
    public static int mode;

    private long nativeContext;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private Surface textureSurface;
    /**
     * Sixteen floats, the 4x4 matrix that SurfaceTexture.getTransformMatrix fills; allocated in
     * initSurfaceTexture.
     */
    private float[] surfaceMatrix;
    private int sessionId;
    private static float globalScale = 1.0f;
    private CaptureFrameListener captureListener;
    private SnapshotListener snapshotListener;
    private BlackFrameListener blackFrameListener;
    private GreenFrameListener greenFrameListener;

    /**
     * A native id of 0 means failure: null is returned and sessionId and surface keep their old
     * values.
     */
    public Surface start(Surface surface, int type, float scale, int rotate, boolean swapWidthAndHeight, boolean flip) {
        int id = _native_initialize(surface, type, scale, rotate, swapWidthAndHeight, flip);
        if (id == 0) {
            SinkLog.i(TAG, "start error!");
            return null;
        }
        sessionId = id;
        this.surface = surface;
        // surfaceTexture must already be non-null here, and initSurfaceTexture is the only method
        // that sets it.
        textureSurface = new Surface(surfaceTexture);
        return textureSurface;
    }

    public void release() {
        _native_release();
    }

    public void setRotate(int degress) {
        _native_set_rotate(degress);
    }

    public void setScale(float scale) {
        _native_set_scale(scale);
    }

    public void setFlip(boolean flipX, boolean flipY) {
        _native_set_flip(flipX, flipY);
    }

    /**
     * Always returns true, whatever the native call does; pixels are delivered, if at all, through
     * onCaptureSnapshot to the SnapshotListener.
     */
    public boolean snapshot(int width, int height) {
        _native_snapshot(width, height);
        return true;
    }

    public void setSize(int width, int height, int xOffset, int yOffset, int scaleMode) {
        _native_set_size(width, height, xOffset, yOffset, scaleMode);
    }

    /**
     * The offset also identifies the surface for removeSurface, which passes the same int to the
     * native side.
     */
    public void addSurface(Surface sub, int offset) {
        _native_add_surface(sub, offset);
    }

    public void removeSurface(int offset) {
        _native_sub_surface(offset);
    }

    public void setDetection(boolean primary, boolean monochrome) {
        _native_set_detection(primary, monochrome);
    }

    public void setCaptureFrameListener(CaptureFrameListener listener) {
        captureListener = listener;
    }

    public void setSnapshotListener(SnapshotListener listener) {
        snapshotListener = listener;
    }

    public void setBlackFrameListener(BlackFrameListener listener) {
        blackFrameListener = listener;
    }

    public void setGreenFrameListener(GreenFrameListener listener) {
        greenFrameListener = listener;
    }

    /**
     * Stays 0 until start succeeds.
     */
    public int getSessionId() {
        return sessionId;
    }

    public interface CaptureFrameListener {
        void onCaptureFrame(ByteBuffer buffer, int width, int height, long time);
    }

    public interface SnapshotListener {
        void onSnapshot(ByteBuffer buffer, int rowStride, int width, int height);
    }

    public interface BlackFrameListener {
        void onBlackFrame();
    }

    public interface GreenFrameListener {
        void onGreenFrame();
    }

    /**
     * Order matters: updateTexImage latches the newest frame, getTransformMatrix then returns the
     * matrix for that frame, and only then is the native update called.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            updateSurfaceTexture();
            getSurfaceMatrix();
            _native_update_texture();
        }
    };

    /**
     * id is the GL texture name the SurfaceTexture is bound to; the listener is attached so that
     * each new frame runs the update chain above.
     */
    private void initSurfaceTexture(int id) {
        surfaceMatrix = new float[16];
        surfaceTexture = new DecoderGLTexture(id);
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
    }

    /**
     * If detaching the listener throws, the error is printed and the finally block still releases
     * the texture and clears the field.
     */
    private void releaseSurfaceTexture() {
        try {
            surfaceTexture.setOnFrameAvailableListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * SurfaceTexture requires this call on the thread whose GL context owns the texture.
     */
    private void updateSurfaceTexture() {
        surfaceTexture.updateTexImage();
    }

    private float[] getSurfaceMatrix() {
        surfaceTexture.getTransformMatrix(surfaceMatrix);
        return surfaceMatrix;
    }

    /**
     * With no listener set, the frame is dropped without notice.
     */
    private void onCaptureFrame(ByteBuffer buffer, int width, int height, long time) {
        if (captureListener != null) {
            captureListener.onCaptureFrame(buffer, width, height, time);
        }
    }

    private void onCaptureSnapshot(ByteBuffer buffer, int rowStride, int width, int height) {
        if (snapshotListener != null) {
            snapshotListener.onSnapshot(buffer, rowStride, width, height);
        }
    }

    private void onBlackFrame() {
        if (blackFrameListener != null) {
            blackFrameListener.onBlackFrame();
        }
    }

    private void onGreenFrame() {
        if (greenFrameListener != null) {
            greenFrameListener.onGreenFrame();
        }
    }

    /**
     * Subclassed only to replace finalize with a guarded version.
     */
    private class DecoderGLTexture extends SurfaceTexture {

        public DecoderGLTexture(int id) {
            super(id);
        }

        @Override
        protected void finalize() throws Throwable {
            finalizeSafely();
        }

        /**
         * Skips SurfaceTexture's own finalize when that library file exists, and logs any
         * Throwable so finalization never throws.
         */
        protected void finalizeSafely() {
            try {
                boolean yunosLib = new File("/system/lib/libvmkid_lemur.so").exists();
                if (yunosLib) {
                    SinkLog.i(TAG, "DecoderGLTexture finalize ignore: is YunOS virtual machine");
                } else {
                    super.finalize();
                }
            } catch (Throwable t) {
                SinkLog.e(TAG, "DecoderGLTexture finalize:" + t);
            }
        }
    }

    public static void setGlobalScale(float scale) {
        globalScale = scale;
    }

    /**
     * In MODE_NORMAL this returns 1.0 whatever was set; otherwise it returns the last
     * setGlobalScale value, which starts at 1.0. For example, setGlobalScale(0.5f) with mode
     * MODE_ALT gives 0.5, and with MODE_NORMAL gives 1.0.
     */
    public static float getGlobalScale() {
        if (mode == MODE_NORMAL) {
            return 1.0f;
        }
        return globalScale;
    }

    /**
     * Package-visible and final, unlike the other native methods; the frame listener calls it
     * after the matrix has been read.
     */
    final native void _native_update_texture();

    private native boolean _native_release();

    private native int _native_initialize(Surface surface, int type, float scale, int rotate, boolean swapWidthAndHeight, boolean flip);

    private native void _native_set_size(int width, int height, int offsetX, int offsetY, int scaleUpType);

    private native void _native_snapshot(int width, int height);

    private native void _native_set_rotate(int degress);

    private native void _native_set_scale(float x);

    private native void _native_set_flip(boolean x, boolean y);

    private native void _native_add_surface(Surface sub, int offset);

    private native void _native_sub_surface(int offset);

    private native void _native_set_detection(boolean primary, boolean monochrome);
}
