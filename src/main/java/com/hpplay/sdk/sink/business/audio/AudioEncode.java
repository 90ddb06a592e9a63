/*
 * A singleton Java front for a native FDK AAC encoder and decoder. Each public method forwards to
 * its private native counterpart and returns 0 whatever the native call yields, so callers can
 * detect failure only through the output arguments. AACEncode calls initFdkEncoder before encoding
 * and initFdkAacDecoder before decoding.
 */
package com.hpplay.sdk.sink.business.audio;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class AudioEncode {

    private final static String TAG = "AudioEncode";

    // 单例对象
    private static AudioEncode sInstance;

    // touch the instance
    public static synchronized AudioEncode getInstance() {
        if (sInstance == null) {
            sInstance = new AudioEncode();
        }
        return sInstance;
    }

    private AudioEncode() {
    }

    // FDK Interface
    public int initFdkEncoder(int bitRate, int sampleRate) {
        _initFdkEncoder(bitRate, sampleRate);
        return 0;
    }

    public int fdkEncodeAudio(byte[] audioOut, int[] size, byte[] audioIn, int inputSize) {
        _fdkEncodeAudio(audioOut, size, audioIn, inputSize);

        return 0;
    }

    public int closeFdkEncoder() {
        _closeFdkEncoder();
        return 0;
    }

    public int initFdkAacDecoder(int sampleRate) {
        _initFdkAacDecoder(sampleRate);
        return 0;
    }

    public int fdkDecodeAudio(short[] audioOut, Integer size, byte[] audioIn, int inputSize) {
        _fdkDecodeAudio(audioOut, size, audioIn, inputSize);

        return 0;
    }

    public int closeFdkDecoder() {
        _closeFdkDecoder();
        return 0;
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Only drops the static reference: the next getInstance builds a new wrapper, and no native
     * close method is called here.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    // JNI: native interface
    private native int _initFdkEncoder(int bitRate, int sampleRate);

    private native int _fdkEncodeAudio(byte[] audioOut, int[] size, byte[] audioIn, int inputSize);

    private native int _closeFdkEncoder();

    private native int _initFdkAacDecoder(int sampleRate);

    private native int _fdkDecodeAudio(short[] audioOut, Integer size, byte[] audioIn, int inputSize);

    private native int _closeFdkDecoder();

    private native void _finalize();
}
