/*
 * Records microphone PCM through AudioRecord at a fixed 48000 Hz, stereo, 16-bit, and passes each
 * read buffer to an AACEncode instance on a background task. The constructor computes the minimum
 * buffer size once. startRecord uses that size to build and start the recorder, raises isRecording
 * and launches mRecordTask. stopRecord clears the flag, then stops and releases the recorder and
 * the encoder. findAudioRecord is a separate probe over several formats on the remote submix
 * source, and startRecord does not call it.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 录制音频
 */
public class SysAudioCapture extends AudioCapture {

    private static final String TAG = "SysAudioCapture";
    //音频输入-麦克风
    private static final int AUDIO_RESOURCE = MediaRecorder.AudioSource.MIC;
    //采样率
    private static final int AUDIO_SAMPLE_RATE = 48000;
    //双声道
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    //16位PCM编码
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Probe order for findAudioRecord, lowest rate first.
     */
    private static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100, 48000};
    private int mAudioResource = AUDIO_RESOURCE;
    private int mAudioSampleRate = AUDIO_SAMPLE_RATE;
    private int mChannelConfig = CHANNEL_CONFIG;
    private int mAudioFormat = AUDIO_FORMAT;
    AudioRecord mAudioRecord;
    AACEncode mAACEncode;
    /**
     * Used both as the read size in the record loop and, doubled, as the recorder's buffer; it is
     * set only in init.
     */
    int mBufferSizeInBytes;
    boolean isRecording = false;
    private Runnable mRecordTask = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "recordTask run");
            // Reads request the minimum buffer size, while the recorder was created with twice
            // that, so one read asks for at most half of its internal buffer.
            byte[] buffer = new byte[mBufferSizeInBytes];
            while (isRecording) {
                int state = mAudioRecord.getRecordingState();
                // While the recorder is not in the recording state, the loop logs and checks again
                // without reading.
                if (state != AudioRecord.RECORDSTATE_RECORDING) {
                    SinkLog.i(TAG, "recordTask state: " + state);
                } else {
                    int len = mAudioRecord.read(buffer, 0, mBufferSizeInBytes);
                    // These two error codes skip straight to the next pass; zero or any other
                    // negative result falls through to the 10 ms sleep below.
                    if (len == AudioRecord.ERROR_BAD_VALUE
                            || len == AudioRecord.ERROR_INVALID_OPERATION) {
                        continue;
                    }
                    try {
                        if (len > 0) {
                            // Only the first len bytes are valid, so the encoder gets the count
                            // and not the buffer length.
                            mAACEncode.encode(buffer, len);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    } catch (Exception e) {
                        // An encoding failure is logged and the loop goes on with the next read.
                        SinkLog.w(TAG, e);
                    }
                }
            }
            SinkLog.i(TAG, "recordTask end");
        }
    };

    public SysAudioCapture(Context context) {
        mParser = PassParser.getInstance();
        init();
    }

    private void init() {
        try {
            mBufferSizeInBytes = AudioRecord.getMinBufferSize(mAudioSampleRate,
                    mChannelConfig, mAudioFormat);
            // getMinBufferSize returns -2 or -1 on error; startRecord then does not start.
            if (-2 == mBufferSizeInBytes || -1 == mBufferSizeInBytes) {
                SinkLog.w(TAG, "Unable to getMinBufferSize");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 尝试打开系统录音引擎
     *
     * @return 可用的AudioRecord，都不可用时为null
     */
    public AudioRecord findAudioRecord() {
        // Nested order is rate, then 8-bit before 16-bit, then mono before stereo, so the first
        // candidate is 8000 Hz 8-bit mono, with at most 5 × 2 × 2 = 20 attempts.
        for (int rate : mSampleRates) {

            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT,
                    AudioFormat.ENCODING_PCM_16BIT}) {

                for (short channelConfig : new short[]{
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int size = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        SinkLog.i(TAG, "Attempting rate "
                                + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig + ", size:" + size);

                        // Only ERROR_BAD_VALUE is skipped, and the requested buffer is ten times
                        // the minimum, so a minimum of 1000 bytes asks for 10000.
                        if (size != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(
                                    MediaRecorder.AudioSource.REMOTE_SUBMIX, rate,
                                    channelConfig, audioFormat, size * 10);

                            // The first recorder that reaches STATE_INITIALIZED is returned and
                            // belongs to the caller.
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                return recorder;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.e(TAG, rate + "Exception, keep trying.", e);
                    }
                }

            }
        }
        return null;
    }

    @Override
    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        // A restart first tears down the previous recorder and encoder through stopRecord.
        if (mAudioRecord != null) {
            stopRecord();
        }
        if (mBufferSizeInBytes <= 0) {
            SinkLog.w(TAG, "invalid bufferSize " + mBufferSizeInBytes);
            return;
        }
        mAudioRecord = new AudioRecord(mAudioResource, mAudioSampleRate,
                mChannelConfig, mAudioFormat, mBufferSizeInBytes * 2);
        // On a failed init, stopRecord stops and releases the uninitialized recorder before
        // returning.
        if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            SinkLog.w(TAG, "AudioRecord STATE_UNINITIALIZED");
            stopRecord();
            return;
        }
        // A new encoder is made on each start; stopRecord releases it and clears the field.
        mAACEncode = new AACEncode();
        SinkLog.i(TAG, "startRecording");
        mAudioRecord.startRecording();
        // Without-parallel execution keeps a single record task running; isRecording is set here,
        // so a stop that comes before the task runs is not undone by it.
        isRecording = true;
        AsyncManager.getInstance().exeRunnableWithoutParallel("AdoCptr", mRecordTask, null);
    }

    @Override
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // Cleared first so the record loop stops reading at its next check.
        isRecording = false;
        // Stop and release sit in separate try blocks so a failing stop still lets release run;
        // the field keeps the released object, so the next startRecord goes through here again and
        // any exception is caught.
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
                SinkLog.i(TAG, "audioRecord.stop()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                mAudioRecord.release();
                SinkLog.i(TAG, "audioRecord.release()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (mAACEncode != null) {
            mAACEncode.release();
            mAACEncode = null;
        }
    }

    @Override
    public boolean isAudioSecretOpen() {
        return isRecording;
    }

}
