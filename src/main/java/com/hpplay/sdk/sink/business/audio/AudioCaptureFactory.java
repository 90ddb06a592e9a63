/*
 * A process-wide, lazily created singleton meant to hand out the active AudioCapture; as written
 * getAudioCapture returns null, so callers' null checks skip sending.
 */
package com.hpplay.sdk.sink.business.audio;

public class AudioCaptureFactory {

    private static AudioCaptureFactory sInstance = null;
    private AudioCapture mAudioCapture;

    private AudioCaptureFactory() {
    }

    public static synchronized AudioCaptureFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AudioCaptureFactory();
        }

        return sInstance;
    }

    public static void releaseInstance() {
        sInstance = null;
    }

    public AudioCapture getAudioCapture() {
        return null;
    }
}
