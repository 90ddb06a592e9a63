/*
 * Connects a native video renderer to Android surfaces. start passes the encoder surface, together
 * with the rotation, scale and mirror settings, to native initialization. It then returns a
 * Surface built on this object's SurfaceTexture, which is the input side of the renderer. The
 * setters and addSurface/subSurface change the native state in place. The private on... methods
 * pass capture, snapshot, black frame and green frame events to whichever listener is registered,
 * and do nothing when none is set. A static scale and a device type are shared by all instances.
 */
package com.hpplay.sdk.sink.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.nio.ByteBuffer;

public class DecoderGLSurface {
    private CaptureFrameListener captureListener;
    private BlackFrameListener blackFrameListener;
    private float[] surfaceMatrix;
    private Surface inputSurface;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private GreenFrameListener greenFrameListener;
    private SnapshotListener snapshotListener;

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    private final static String TAG = "DecoderGLSurface";

    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;

    private int nativeId;
    private long nativeContext;

    /**
     * Returned by getGlobalScale for every device type except TYPE_PRIMARY.
     */
    private static float sScale = 1.0f;
    public static int sDeviceType;

    public DecoderGLSurface() {
        frameAvailableListener = new FrameAvailableHandler(this);
    }

    /**
     * Returns null when native initialization yields id 0, and nativeId and inputSurface are then
     * left unchanged. On success the returned Surface wraps surfaceTexture, so initSurfaceTexture
     * must already have run: the Surface constructor rejects a null SurfaceTexture.
     */
    public Surface start(Surface encoderSurface, int type, float scale, int angle, boolean xMirr, boolean yMirr) {
        int id = _native_initialize(encoderSurface,type,scale,angle,xMirr,yMirr);
        if (id == 0) {
            SinkLog.i(TAG, "start error!");
            return null;
        }
        nativeId = id;
        inputSurface = encoderSurface;
        surface = new Surface(surfaceTexture);
        return surface;
    }

    public void release()
    {
        _native_release();
    }

    public void setRotate(int angle)
    {
        _native_set_rotate(angle);
    }

    public void setScale(float scale)
    {
        _native_set_scale(scale);
    }

    public void setFlip(boolean xMirr, boolean yMirr)
    {
        _native_set_flip(xMirr, yMirr);
    }

    /**
     * Returns true whatever the native call does.
     */
    public boolean snapshot(int outWidth, int outHeight)
    {
        _native_snapshot(outWidth, outHeight);
        return true;
    }

    public void setSize(int orientation, int srcWidth, int srcHeight, int dstWidth, int dstHeight)
    {
        _native_set_size(orientation, srcWidth, srcHeight, dstWidth, dstHeight);
    }

    public void addSurface(Surface surface, int bitrate)
    {
        _native_add_surface(surface, bitrate);
    }

    /**
     * The parameter shadows the nativeId field, so the argument is passed to native code, not the
     * stored id.
     */
    public void subSurface(int nativeId)
    {
        _native_sub_surface(nativeId);
    }

    public void setDetection(boolean detection, boolean black)
    {
        _native_set_detection(detection, black);
    }

    private native int _native_initialize(Surface encoderSurface,int type,float scale,int angle,boolean xMirr,boolean yMirr);
    private native boolean _native_release();
    private native void _native_set_rotate(int angle);
    private native void _native_set_scale(float scale);
    private native void _native_set_flip(boolean xMirr, boolean yMirr);
    private native void _native_snapshot(int outWidth, int outHeight);
    private native void _native_set_size(int orientation, int srcWidth, int srcHeight, int dstWidth, int dstHeight);
    private native void _native_add_surface(Surface surface, int bitrate);
    private native void _native_sub_surface(int nativeId);
    private native void _native_set_detection(boolean detection, boolean black);

    final native void _native_update_texture();

    private class SafeSurfaceTexture extends SurfaceTexture {
        public SafeSurfaceTexture(int texName) {
            super(texName);
        }

        @Override
        protected void finalize() throws Throwable {
            finalizeSafely();
        }

        protected void finalizeSafely() {
            try {
                // When this library file exists, the base finalize is skipped and only a log line
                // is written.
                File file = new File("/system/lib/libvmkid_lemur.so");
                if (file.exists()) {
                    SinkLog.i(DecoderGLSurface.TAG, "DecoderGLTexture finalize ignore: is YunOS virtual machine");
                } else {
                    super.finalize();
                }
            } catch (Throwable e) {
                SinkLog.e(DecoderGLSurface.TAG, "DecoderGLTexture finalize:" + e);
            }
        }
    }

    private void initSurfaceTexture(int texName) {
        // Holds the 4x4 transform matrix that getSurfaceMatrix fills in place.
        surfaceMatrix = new float[16];
        surfaceTexture = new SafeSurfaceTexture(texName);
        // The listener is created once in the constructor, so every SurfaceTexture built here
        // reports to the same handler.
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
    }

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

    private void updateSurfaceTexture() {
        // updateTexImage has to run on the thread that holds the GL context owning the texture.
        surfaceTexture.updateTexImage();
    }

    private float[] getSurfaceMatrix() {
        // Overwrites and returns the same array on each call, so a caller that keeps the result
        // sees it change on the next call.
        surfaceTexture.getTransformMatrix(surfaceMatrix);
        return surfaceMatrix;
    }

    public interface CaptureFrameListener
    {
        void onCaptureFrame(ByteBuffer data, int length, int size, long stamp);
    }

    public void setCaptureFrameListener(CaptureFrameListener listener) {
        captureListener = listener;
    }

    private void onCaptureFrame(ByteBuffer data, int length, int size, long stamp) {
        if (captureListener != null)
            captureListener.onCaptureFrame(data, length, size, stamp);
    }

    public interface SnapshotListener {
        void onSnapshot(ByteBuffer data, int length, int width, int height);
    }

    public void setSnapshotListener(SnapshotListener listener) {
        snapshotListener = listener;
    }

    private void onCaptureSnapshot(ByteBuffer data, int length, int width, int height) {
        if (snapshotListener != null)
            snapshotListener.onSnapshot(data, length,width, height);
    }

    public interface BlackFrameListener {
        void onBlackFrame();
    }

    public void setBlackFrameListener(BlackFrameListener listener) {
        blackFrameListener = listener;
    }

    private void onBlackFrame() {
        if (blackFrameListener != null)
            blackFrameListener.onBlackFrame();
    }

    public interface GreenFrameListener {
        void onGreenFrame();
    }

    public void setGreenFrameListener(GreenFrameListener listener) {
        greenFrameListener = listener;
    }

    private void onGreenFrame() {
        if (greenFrameListener != null)
            greenFrameListener.onGreenFrame();
    }

    public int getNativeId() {
        return nativeId;
    }

    public static void setGlobalScale(float scale) {
        sScale = scale;
    }

    public static float getGlobalScale() {
        // A primary device always gets 1.0, whatever setGlobalScale stored. For example, after
        // setGlobalScale(0.5f) a secondary device gets 0.5 and a primary one gets 1.0.
        if (sDeviceType == TYPE_PRIMARY)
            return 1.0f;
        return sScale;
    }
}
