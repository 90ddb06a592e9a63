/*
 * Records audio with android.media.AudioRecord and owns the recorder and an AudioEncoder. The
 * constructor computes the minimum buffer size for 48 kHz, stereo, 16-bit PCM from the microphone.
 * startRecord stops any previous recorder, builds a new one with twice that size, creates an
 * encoder, starts recording and runs SysCaptureRunnable, which is built with this instance, on
 * AsyncManager. stopRecord clears capturing, then stops and releases the recorder and the encoder.
 * createAudioRecord is a separate probe over rates, formats and channel layouts using the
 * REMOTE_SUBMIX source, and it returns its recorder rather than storing it.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SysAudioCapture extends AudioCapture {
    private static final String TAG = "SysAudioCapture";

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * createAudioRecord tries these rates in ascending order.
     */
    private static int[] SAMPLE_RATES = new int[]{8000, 11025, 22050, 44100, 48000};
    /**
     * Holds either the minimum size or a negative AudioRecord error code. startRecord refuses to
     * start when it is zero or less.
     */
    int minBufferSize;

    private int audioSource = AUDIO_SOURCE;
    private int sampleRate = SAMPLE_RATE;
    private int channelConfig = CHANNEL_CONFIG;
    private int audioFormat = AUDIO_FORMAT;
    AudioEncoder encoder;
    boolean capturing = false;
    AudioRecord audioRecord;
    private Thread captureThread;
    /**
     * Each start passes this same runnable instance to AsyncManager.
     */
    private Runnable captureTask = new SysCaptureRunnable(this);

    public SysAudioCapture(Context context) {
        mParser = PassMessageParser.getInstance();
        initBufferSize();
    }

    private void initBufferSize() {
        try {
            // Can return an error code; it is only logged here, and startRecord then does not start.
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            if (AudioRecord.ERROR_BAD_VALUE == minBufferSize || AudioRecord.ERROR == minBufferSize) {
                SinkLog.w(TAG, "Unable to getMinBufferSize");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Tries 5 rates × 2 encodings × 2 channel layouts, 20 combinations in all, starting with 8000
     * Hz 8-bit mono. It returns the first recorder that reaches STATE_INITIALIZED, or null if none
     * does. The caller owns the returned recorder, because it is not stored in audioRecord and
     * stopRecord will not release it.
     */
    public AudioRecord createAudioRecord() {
        for (int rate : SAMPLE_RATES) {
            // These loop variables shadow the audioFormat and channelConfig fields, so the fields
            // are not changed by the probe.
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT,
                    AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        SinkLog.i(TAG, "Attempting rate " + rate + "Hz, bits: " + (int) audioFormat + ", channel: "
                                + (int) channelConfig + ", size:" + bufferSize);
                        // Only ERROR_BAD_VALUE is skipped here. For any other negative result, the
                        // constructor gets a negative size, throws, and the catch moves on to the
                        // next combination.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, rate,
                                    channelConfig, audioFormat, bufferSize * 10);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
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
        // Restarting always tears down the current recorder first. Because the stop and release
        // calls in stopRecord are wrapped in try, a recorder that was already released only
        // produces a log.
        if (audioRecord != null) {
            stopRecord();
        }
        // ERROR and ERROR_BAD_VALUE are negative, so this also stops a start after the
        // constructor's lookup failed.
        if (minBufferSize <= 0) {
            SinkLog.w(TAG, "invalid minBufferSize " + minBufferSize);
            return;
        }
        // The buffer is twice the minimum. For example, a minimum of 3840 bytes becomes 7680.
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize * 2);
        // A recorder that failed to initialize is released through stopRecord, and no encoder or
        // capture task is created.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            SinkLog.w(TAG, "AudioRecord STATE_UNINITIALIZED");
            stopRecord();
        } else {
            encoder = new AudioEncoder();
            SinkLog.i(TAG, "startRecording");
            audioRecord.startRecording();
            // The capture loop runs on AsyncManager under the name AdoCptr, so startRecord returns
            // at once.
            AsyncManager.getInstance().exeRunnableWithoutParallel("AdoCptr", captureTask, null);
        }
    }

    @Override
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // Cleared before the recorder is torn down, so isAudioSecretOpen reports false from this
        // point on.
        this.capturing = false;
        if (audioRecord != null) {
            // Stop and release are in separate try blocks, so release still runs if stop throws,
            // for example on a recorder that never started.
            try {
                audioRecord.stop();
                SinkLog.i(TAG, "audioRecord.stop()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                audioRecord.release();
                SinkLog.i(TAG, "audioRecord.release()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Nulling the encoder after release means a second stopRecord does not release it again.
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    @Override
    public boolean isAudioSecretOpen() {
        return capturing;
    }
}
