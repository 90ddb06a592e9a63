/*
 * Capture backend that drives a native capture library through JNI. The native side calls
 * onAudioFrameFromNative. AAC frames are copied behind 12 reserved header bytes and queued, and a
 * sender loop run by AsyncManager drains the queue into sendAudioData every 30 ms while
 * isCapturing is true. startRecord calls mute(1), and stopRecord calls mute(0) only when capture
 * was on.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.os.AsyncTask;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class HisiAudioCapture extends AudioCapture {

    private final static String TAG = "HisiAudioCapture";

    /**
     * Type codes compared with the type argument of the native frame callback. Only AUDIO_AAC
     * frames are kept.
     */
    public static int AUDIO_AAC = 1;
    public static int AUDIO_PCM = 2;


    boolean isCapturing = false;
    ConcurrentLinkedQueue<AudioFrame> mFrameList = new ConcurrentLinkedQueue<AudioFrame>();
    private AsyncTask mSendTask = null;

    public HisiAudioCapture(Context context) {
        super();
        mParser = PassParser.getInstance();
    }

    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        AsyncManager.getInstance().exeRunnable(new StartRecordRunnable(this), null);
        mute(1);

        // Cancelling any earlier sender keeps a single loop draining the queue.
        if (mSendTask != null) {
            mSendTask.cancel(true);
        }
        // The flag is set before the sender starts so its while loop does not exit at once.
        isCapturing = true;
        mSendTask = AsyncManager.getInstance().exeRunnable(mRunnable, null);
    }

    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");

        // The native stop and unmute run only while capturing, so a second stopRecord does not
        // repeat them.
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


    public boolean isAudioSecretOpen() {
        return isCapturing;
    }


    public void startCapture(int size, int rate) {
        _startCapture(size, rate);
    }

    public void stopCapture() {
        _stopCapture();
    }

    public void mute(int code) {
        _mute(code);
    }

    private native int _startCapture(int size, int rate);

    private native int _stopCapture();

    private native int _mute(int state);

    // called by C code
    public void onAudioFrameFromNative(int type, byte[] data, int len) {
        // Logging happens only when count is a multiple of 100. For example, count 0 logs and then
        // AAC frames raise it to 100, which logs again and resets it to 0. Non-AAC calls leave
        // count unchanged.
        if (count % 100 == 0) {
            SinkLog.i(TAG, "onAudioFrameFromNative " + len);
            count = 0;
        }
        if (type == AUDIO_AAC) {
            AudioFrame frame = new AudioFrame();
            // 前12字节留给包头
            byte[] buffer = new byte[len + 12];
            try {
                System.arraycopy(data, 0, buffer, 12, len);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
            frame.data = buffer;
            // The length excludes the 12 header bytes, matching what sendAudioData expects.
            frame.length = len;
            mFrameList.add(frame);
            count++;
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass empties the queue and then sleeps 30 ms. Frames still queued when
            // isCapturing goes false are left unsent.
            while (isCapturing) {
                while (!mFrameList.isEmpty()) {
                    synchronized (mFrameList) {
                        AudioFrame frame = mFrameList.poll();
                        if (frame != null) {
                            sendAudioData(frame.data, frame.length);
                        }
                    }
                }
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    };
    int count = 0;
}
