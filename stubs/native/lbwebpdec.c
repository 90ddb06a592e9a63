/*
 * Stand-in for liblbwebpdec, the native animated-WebP decoder behind
 * com.hpplay.sdk.sink.webpdec.WebpDecoder, which can't be had (it draws into Android bitmaps through the
 * device's graphics library). It creates no decoder: _native_decode_create answers 0, which the Java side
 * reads as "no native decoder" (WebpDecoder.create returns null), so callers take their fallback path.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_hpplay_sdk_sink_webpdec_WebpDecoder__1native_1decode_1create(
        JNIEnv *env, jclass cls, jstring path, jint type, jobject decoder, jobject listener) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_webpdec_WebpDecoder__1native_1decode_1destroy(
        JNIEnv *env, jclass cls, jlong ctx) {
}
