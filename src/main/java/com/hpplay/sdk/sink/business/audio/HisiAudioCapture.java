/*
 * Starts native capture on a background job, mutes, and runs a sender loop that forwards AAC
 * frames to whichever AudioCapture the factory currently returns. Frames arrive through the native
 * callback onAudioFrameFromNative, which queues them, and the sender loop drains that queue.
 * isCapturing is shared by startRecord, stopRecord, the sender loop and isAudioSecretOpen.
 * startRecord raises the flag before submitting the loop, and stopRecord clears it and cancels the
 * job.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class HisiAudioCapture extends AudioCapture {
    private static final String TAG = "HisiAudioCapture";

    public static int AUDIO_AAC = 1;
    public static int AUDIO_PCM = 2;
    boolean isCapturing = false;
    /**
     * Filled on the native callback thread and drained by mRunnable; the concurrent queue lets
     * both sides use it without extra locking.
     */
    ConcurrentLinkedQueue<AACBean> mFrameList = new ConcurrentLinkedQueue<>();
    private AsyncRunnableJob mSendTask = null;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps checking the queue for as long as isCapturing is true; stopRecord clearing the
            // flag is what ends the loop.
            while (isCapturing) {
                if (!mFrameList.isEmpty()) {
                    AACBean aacBean = mFrameList.poll();
                    // Each frame is sent through the factory's current instance, which need not be
                    // this object.
                    AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
                    if (audioCapture != null) {
                        audioCapture.sendAudioData(aacBean.frame, aacBean.size);
                    }
                }
            }
        }
    };

    public HisiAudioCapture(Context context) {
        mParser = PassParser.getInstance();
    }

    private native int _mute(int isMute);

    private native int _startCapture(int format, int sampleRate);

    private native int _stopCapture();

    @Override
    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        AsyncManager.getInstance().exeRunnable("hisRcd", new Runnable() {
            @Override
            public void run() {
                startCapture(192 * 100, 48000);
            }
        }, null);
        mute(1);
        // Any earlier sender job is cancelled before a new one is submitted, so mSendTask only
        // ever refers to the newest loop.
        if (mSendTask != null) {
            mSendTask.cancel(true);
        }
        // Set before the job is submitted so the new loop sees true on its first check and does
        // not exit at once.
        isCapturing = true;
        mSendTask = AsyncManager.getInstance().exeRunnable("sndTsk", mRunnable, null);
    }

    @Override
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // Native stop and unmute run only while capturing, but the flag is cleared and the job
        // cancelled in every case.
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


    public void startCapture(int format, int sampleRate) {
        _startCapture(format, sampleRate);
    }

    public void stopCapture() {
        _stopCapture();
    }

    public void mute(int isMute) {
        _mute(isMute);
    }

    int count = 0;

    /** 从C端回调回来AAC数据 */
    public void onAudioFrameFromNative(int type, byte[] data, int size) {
        // Since count is reset to 0 when it logs, a log line is written for the first frame and
        // then after every 100 stored AAC frames (0 logs, 1 to 99 do not, 100 logs and resets).
        if (count % 100 == 0) {
            SinkLog.i(TAG, "onAudioFrameFromNative " + size);
            count = 0;
        }
        // Frames of any other type, such as AUDIO_PCM, are dropped without being queued.
        if (type == AUDIO_AAC) {
            AACBean bean = new AACBean();
            // The payload is copied 12 bytes in, leaving a zeroed 12-byte prefix, while bean.size
            // keeps the payload length; for size 300 the array holds 312 bytes with data at
            // indices 12 to 311.
            byte[] frameData = new byte[size + 12];
            try {
                System.arraycopy(data, 0, frameData, 12, size);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
            bean.frame = frameData;
            bean.size = size;
            mFrameList.add(bean);
            count++;
        }
    }


}
