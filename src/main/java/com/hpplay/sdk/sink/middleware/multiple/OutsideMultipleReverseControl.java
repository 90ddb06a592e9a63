/*
 * Forwards per-key playback commands (start, pause, stop, seek, volume and the position and
 * duration queries) to a delegate installed with setReverseControl, logging each call. Without a
 * delegate the boolean commands return false, the int queries return 0 and the void commands do
 * nothing. release clears the delegate and the instance together under the class lock.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideMultipleReverseControl implements IMultipleReverseControl {
    private static OutsideMultipleReverseControl sInstance;
    private final String TAG = "OutsideMultipleReverseControl";

    private OutsideMultipleReverseControl() {
    }

    /**
     * Static synchronized, so it locks the same class object as release and cannot interleave with
     * it; after a release it creates a fresh instance with no delegate.
     */
    public static synchronized OutsideMultipleReverseControl getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleReverseControl();
        }
        return sInstance;
    }

    public void release() {
        synchronized (OutsideMultipleReverseControl.class) {
            setReverseControl(null);
            sInstance = null;
        }
    }

    /**
     * Delegate that receives every call; null until setReverseControl supplies one, and reset to
     * null by release.
     */
    private IMultipleReverseControl mReverseControl;

    public void setReverseControl(IMultipleReverseControl reverseControl) {
        mReverseControl = reverseControl;
    }

    /**
     * The key is passed through unchanged, and an IllegalStateException thrown by the delegate
     * reaches the caller.
     */
    @Override
    public boolean start(String key) throws IllegalStateException {
        SinkLog.i(TAG, "start " + mReverseControl);
        if (mReverseControl != null) {
            return mReverseControl.start(key);
        }
        return false;
    }

    @Override
    public boolean pause(String key) throws IllegalStateException {
        SinkLog.i(TAG, "pause " + mReverseControl);
        if (mReverseControl != null) {
            return mReverseControl.pause(key);
        }
        return false;
    }

    @Override
    public boolean stop(String key) throws IllegalStateException {
        SinkLog.i(TAG, "stop " + mReverseControl + "\n key:" + key);
        if (mReverseControl != null) {
            return mReverseControl.stop(key);
        }
        return false;
    }

    /**
     * A 0 here can also mean that no delegate is set; getCurrentPosition behaves the same way.
     */
    @Override
    public int getDuration(String key) {
        SinkLog.i(TAG, "getDuration " + mReverseControl);
        if (mReverseControl != null) {
            return mReverseControl.getDuration(key);
        }
        return 0;
    }

    @Override
    public int getCurrentPosition(String key) {
        SinkLog.i(TAG, "getCurrentPosition " + mReverseControl);
        if (mReverseControl != null) {
            return mReverseControl.getCurrentPosition(key);
        }
        return 0;
    }

    @Override
    public void seekTo(String key, int msec) throws IllegalStateException {
        SinkLog.i(TAG, "seekTo " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.seekTo(key, msec);
        }
    }

    @Override
    public void setVolume(String key, int volume) {
        SinkLog.i(TAG, "setVolume " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.setVolume(key, volume);
        }
    }

    @Override
    public void raiseVolume(String key) {
        SinkLog.i(TAG, "raiseVolume " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.raiseVolume(key);
        }
    }

    @Override
    public void lowerVolume(String key) {
        SinkLog.i(TAG, "lowerVolume " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.lowerVolume(key);
        }
    }


    /**
     * Drops the instance without the lock and leaves the old object's delegate set, unlike
     * release.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
