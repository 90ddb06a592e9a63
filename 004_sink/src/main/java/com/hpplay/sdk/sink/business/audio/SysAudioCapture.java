/*
 * Capture backend built on Android AudioRecord, reading the microphone at 48 kHz, stereo, 16-bit.
 * A recording thread reads PCM chunks of minBufferSize bytes and passes them to AacEncoder, which
 * encodes them and forwards each frame to the current AudioCapture's sendAudioData. stopRecord
 * clears the capturing flag, stops and releases the recorder, and releases the encoder under the
 * lock the thread also holds while encoding.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SysAudioCapture extends AudioCapture {
    private final static String TAG = "SysAudioCapture";

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;//麦克风输入
    private static final int DEFAULT_SAMPLE_RATE = 48000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * createAudioRecord tries these rates in ascending order.
     */
    private static int[] SAMPLE_RATES = {8000, 11025, 22050, 44100, 48000};

    private int audioSource = AUDIO_SOURCE;
    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private int channelConfig = CHANNEL_CONFIG;
    private int audioFormat = AUDIO_FORMAT;

    /**
     * Computed once in the constructor. A value of zero or below makes startRecord return without
     * recording.
     */
    int minBufferSize;

    AudioRecord audioRecord;
    AacEncoder aacEncoder;
    private Thread recordThread;

    boolean capturing = false;

    public SysAudioCapture(Context context) {
        super();
        mParser = PassParser.getInstance();
        initBufferSize();
    }

    /**
     * 获取录音最小BufferSize
     */
    private void initBufferSize() {
        try {
            // Negative results are only logged here; startRecord then does not start.
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // AudioRecord.getMinBufferSize returns ERROR (-1) or ERROR_BAD_VALUE (-2) when the
            // parameters are unsupported.
            if (-2 == minBufferSize || -1 == minBufferSize) {
                SinkLog.w(TAG, "Unable to getMinBufferSize");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public AudioRecord createAudioRecord() {
        AudioRecord audioRecord = null;
        int minBufferSize = 0;

        // Attempt order is 8000 Hz 8-bit mono, 8000 Hz 8-bit stereo, then 8000 Hz 16-bit mono and
        // stereo, then 11025 Hz and upward. The first recorder that initializes is returned, so
        // lower rates win.
        for (int rate : SAMPLE_RATES) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        minBufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        SinkLog.i(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig + ", size:" + minBufferSize);
                        // Only ERROR_BAD_VALUE is skipped, and any other result is still tried as
                        // a buffer size.
                        if (minBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // This uses REMOTE_SUBMIX and ten times the minimum buffer, unlike
                            // startRecord's microphone and double buffer.
                            audioRecord = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, rate, channelConfig, audioFormat, minBufferSize * 10);

                            // The AudioRecord constructor can produce an unusable recorder without
                            // throwing, so the state is checked.
                            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                                audioRecord = null;
                            } else {
                                return audioRecord;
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


    /**
     * 开始录音
     */
    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        // A restart first stops and releases the previous recorder and encoder.
        if (audioRecord != null) {
            stopRecord();
        }
        if (minBufferSize <= 0) {
            SinkLog.w(TAG, "invalid minBufferSize " + minBufferSize);
            return;
        }
        // Twice the minimum buffer gives the recorder headroom between reads.
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize * 2);

        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            SinkLog.w(TAG, "AudioRecord STATE_UNINITIALIZED");
            // stopRecord releases the recorder that failed to initialize.
            stopRecord();
            return;
        }
        // The encoder exists before the thread starts, so the first read already has somewhere to
        // go.
        aacEncoder = new AacEncoder();
        SinkLog.i(TAG, "startRecording");
        audioRecord.startRecording();
        capturing = true;
        recordThread = new Thread(recordRunnable);
        recordThread.start();

    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // Clearing the flag first lets the record loop end after its current read.
        capturing = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                SinkLog.i(TAG, "audioRecord.stop()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            // Release sits in its own try so it still runs when stop throws.
            try {
                audioRecord.release();
                SinkLog.i(TAG, "audioRecord.release()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // This lock is the same one the record thread holds around encode, so the encoder is not
        // released while a chunk is being encoded.
        synchronized (this) {
            if (aacEncoder != null) {
                aacEncoder.release();
                aacEncoder = null;
            }
        }
    }

    public boolean isAudioSecretOpen() {
        return capturing;
    }


    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            int readSize = 0;
            // The flag is set in startRecord before this thread starts, so a stop that comes
            // first is not undone here.
            while (capturing) {
                if (audioRecord == null) {
                    break;
                }
                // Each read gets a new buffer sized to minBufferSize.
                byte[] pcmBuffer = new byte[minBufferSize];
                readSize = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
                // read returns zero or a negative error code on failure. Those results are skipped
                // and the loop reads again.
                if (readSize > 0) {
                    synchronized (SysAudioCapture.this) {
                        if (aacEncoder != null) {
                            aacEncoder.encode(pcmBuffer, readSize);
                        }
                    }
                }
            }
        }


    };

}
