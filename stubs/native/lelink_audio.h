/*
 * Stand-in for the audio part of liblelink (the real library, with its FDK AAC codec and the HiSilicon
 * audio capture, can't be had): the native methods of com.hpplay.sdk.sink.business.audio.AudioEncode and
 * HisiAudioCapture. Included by stubs/native/lelink.c.
 *
 * There is no AAC codec behind it: the "encoder" hands each PCM chunk on unchanged (so AACEncode gets
 * output for every chunk, as it expects), the "decoder" reads the bytes back as 16-bit little-endian
 * samples. There is no HiSilicon capture device: starting a capture fails with -1.
 */
#ifndef LELINK_AUDIO_H
#define LELINK_AUDIO_H

#include <jni.h>

#define AUDIO_FN(cls, name) Java_com_hpplay_sdk_sink_business_audio_##cls##_##name

static int encoder_open, decoder_open;

JNIEXPORT jint JNICALL AUDIO_FN(AudioEncode, _1initFdkEncoder)(JNIEnv *env, jobject self, jint bitRate, jint sampleRate) {
    encoder_open = bitRate > 0 && sampleRate > 0;
    return encoder_open ? 0 : -1;
}

JNIEXPORT jint JNICALL AUDIO_FN(AudioEncode, _1fdkEncodeAudio)(JNIEnv *env, jobject self, jbyteArray out, jintArray size,
                                                              jbyteArray in, jint inputSize) {
    if (!encoder_open || out == NULL || in == NULL || size == NULL) return -1;
    jint n = inputSize;
    if (n > (*env)->GetArrayLength(env, out)) n = (*env)->GetArrayLength(env, out);
    if (n > (*env)->GetArrayLength(env, in)) n = (*env)->GetArrayLength(env, in);
    if (n < 0) n = 0;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, size, 0, 1, &n);
    return 0;
}

JNIEXPORT jint JNICALL AUDIO_FN(AudioEncode, _1closeFdkEncoder)(JNIEnv *env, jobject self) {
    encoder_open = 0;
    return 0;
}

JNIEXPORT jint JNICALL AUDIO_FN(AudioEncode, _1initFdkAacDecoder)(JNIEnv *env, jobject self, jint sampleRate) {
    decoder_open = sampleRate > 0;
    return decoder_open ? 0 : -1;
}

/* the decoded length can't be handed back: the Java side passes an immutable Integer */
JNIEXPORT jint JNICALL AUDIO_FN(AudioEncode, _1fdkDecodeAudio)(JNIEnv *env, jobject self, jshortArray out, jobject size,
                                                              jbyteArray in, jint inputSize) {
    if (!decoder_open || out == NULL || in == NULL) return -1;
    jint samples = inputSize / 2, i;
    if (samples > (*env)->GetArrayLength(env, out)) samples = (*env)->GetArrayLength(env, out);
    if (samples * 2 > (*env)->GetArrayLength(env, in)) samples = (*env)->GetArrayLength(env, in) / 2;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jshort *dst = (*env)->GetShortArrayElements(env, out, NULL);
    for (i = 0; i < samples; i++) dst[i] = (jshort) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
    (*env)->ReleaseShortArrayElements(env, out, dst, 0);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return samples;
}

JNIEXPORT jint JNICALL AUDIO_FN(AudioEncode, _1closeFdkDecoder)(JNIEnv *env, jobject self) {
    decoder_open = 0;
    return 0;
}

JNIEXPORT void JNICALL AUDIO_FN(AudioEncode, _1finalize)(JNIEnv *env, jobject self) {
    encoder_open = decoder_open = 0;
}

JNIEXPORT jint JNICALL AUDIO_FN(HisiAudioCapture, _1mute)(JNIEnv *env, jobject self, jint isMute) {
    return -1;
}

JNIEXPORT jint JNICALL AUDIO_FN(HisiAudioCapture, _1startCapture)(JNIEnv *env, jobject self, jint format, jint sampleRate) {
    return -1;
}

JNIEXPORT jint JNICALL AUDIO_FN(HisiAudioCapture, _1stopCapture)(JNIEnv *env, jobject self) {
    return -1;
}

#endif
