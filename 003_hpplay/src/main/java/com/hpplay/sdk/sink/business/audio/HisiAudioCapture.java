/*
 * Captures audio through native calls and queues encoded frames for a send task. startRecord
 * starts native capture asynchronously through CaptureStartRunnable, mutes, then replaces any
 * earlier send task with one that runs FrameSendRunnable, which is built with this instance. The
 * native side calls onAudioFrameFromNative. That method copies each AAC frame into a buffer with
 * 12 free leading bytes and appends it to mFrameList. stopRecord stops native capture and unmutes
 * only if a start was recorded, then cancels the send task.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class HisiAudioCapture extends AudioCapture {
    private static final String TAG = "HisiAudioCapture";
    public static int AUDIO_AAC = 1;
    public static int AUDIO_PCM = 2;
    /**
     * Set by startRecord and cleared by stopRecord. It is what isAudioSecretOpen reports, and it
     * decides whether stopRecord makes the native stop and unmute calls.
     */
    boolean isCapturing = false;

    /**
     * Filled from the native callback. ConcurrentLinkedQueue lets frames be added without locking
     * while other threads hold the queue.
     */
    ConcurrentLinkedQueue<AudioFrame2> mFrameList = new ConcurrentLinkedQueue<AudioFrame2>();
    private AsyncRunnableJob mSendTask = null;
    /**
     * One runnable instance is reused, so every send task started by startRecord runs the same
     * object.
     */
    private Runnable mRunnable = new FrameSendRunnable(this);

    /**
     * Counts queued AAC frames, only for throttling the log in onAudioFrameFromNative.
     */
    int count = 0;

    public HisiAudioCapture(Context context) {
        mParser = PassMessageParser.getInstance();
    }

    @Override
    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        // Native capture starts on an AsyncManager job, so it may not have begun when the send
        // task below is launched.
        AsyncManager.getInstance().exeRunnable("hisRcd", new CaptureStartRunnable(this), null);

        mute(1);

        // Cancelling first keeps only one send task live when startRecord is called twice without
        // a stop.
        if (mSendTask != null) mSendTask.cancel(true);
        isCapturing = true;
        mSendTask = AsyncManager.getInstance().exeRunnable("sndTsk", mRunnable, null);
    }

    @Override
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // A stopRecord with no earlier start skips the native stop and unmute and only clears the
        // flag and task.
        if (isCapturing) {
            stopCapture();
            mute(0);
            SinkLog.i(TAG, "stopRecordFinish");
        }
        isCapturing = false;
        if (mSendTask != null) {
            mSendTask.cancel(true);
            mSendTask = null;
        }
    }

    @Override
    public boolean isAudioSecretOpen() {
        return isCapturing;
    }

    public void startCapture(int type, int aacFmt) {
        _startCapture(type, aacFmt);
    }

    public void stopCapture() {
        _stopCapture();
    }

    public void mute(int mute) {
        _mute(mute);
    }

    // for jni, callback
    public void onAudioFrameFromNative(int type, byte[] data, int dataLen) {
        // The log fires on the first frame and then on every 100th AAC frame. Resetting count to 0
        // keeps it between 0 and 100.
        if (count % 100 == 0) {
            SinkLog.i(TAG, "onAudioFrameFromNative " + dataLen);
            count = 0;
        }
        // Only AAC frames are queued. Frames of any other type, such as AUDIO_PCM, are dropped.
        if (type == AUDIO_AAC) {
            AudioFrame2 frame = new AudioFrame2();
            // For example, dataLen 500 gives a 512-byte buffer with the payload in bytes 12 to
            // 511. length stays 500, the payload size, not the buffer size.
            byte[] sendBuffer = new byte[dataLen + 12];

            // 前12字节留空，数据从第12字节开始写入
            try {
                // If dataLen is larger than data, arraycopy throws and this frame is dropped
                // without being queued.
                System.arraycopy(data, 0, sendBuffer, 12, dataLen);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return ;
            }
            frame.data = sendBuffer;
            frame.length = dataLen;
            mFrameList.add(frame);
            count++;
        }

    }

    /**
     * The wrappers above ignore the int these native calls return.
     */
    private native int _startCapture(int type, int aacFmt);

    private native int _stopCapture();

    private native int _mute(int mute);

}
