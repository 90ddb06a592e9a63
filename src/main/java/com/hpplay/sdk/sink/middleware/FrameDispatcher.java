package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Hands decoded mirror frames, tagged with the cast's key, to the frame callback the app set
 * (Session.mFrameCallback). Frames are dropped while none is set.
 */
public class FrameDispatcher {
    private static final String TAG = "FrameDispatcher";
    private static FrameDispatcher sInstance;

    /**
     * Time the current mirror cast started, 0 until then; the first frame after it is logged
     * with its delay.
     */
    private long mStartTime;
    private boolean mFirstVideoFrame = true;

    public static synchronized FrameDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new FrameDispatcher();
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    /**
     * Called when a new mirror cast is dispatched.
     */
    public void resetStartTime() {
        mStartTime = System.currentTimeMillis();
        mFirstVideoFrame = true;
    }

    public void onDecodedVideoFrame(String key, VideoFrame frame) {
        IFrameCallback callback = Session.getInstance().mFrameCallback;
        if (callback == null || frame == null) {
            return;
        }
        if (mFirstVideoFrame) {
            mFirstVideoFrame = false;
            SinkLog.i(TAG, "first video frame " + key + " type: " + frame.type
                    + (mStartTime > 0 ? " after " + (System.currentTimeMillis() - mStartTime) + "ms" : ""));
        }
        callback.onVideoFrame(key, frame);
    }

    public void onDecodedAudioFrame(String key, AudioFrame frame) {
        IFrameCallback callback = Session.getInstance().mFrameCallback;
        if (callback == null || frame == null) {
            return;
        }
        callback.onAudioFrame(key, frame);
    }
}
