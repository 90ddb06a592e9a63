/*
 * Stand-in for the player part of liblelink (the real library can't be had): the native methods of
 * com.hpplay.sdk.sink.player.MirrorPlayer and com.hpplay.sdk.sink.player.DecoderGLSurface.
 * Those classes load no library of their own: their methods resolve in liblelink, so this file is
 * included by the liblelink stand-in (stubs/native/lelink.c: #include "lelink_player.h").
 *
 * There is no receiver, decoder or GL renderer behind it. A MirrorPlayer is prepared at once, and
 * the frames Java feeds it through _setFrameData (101 audio, 102 video) are handed back up as they
 * came through onAudioFrameFromNative / onVideoFrameFromNative while it plays, with the counters
 * getFps and getKeyFrame report. A DecoderGLSurface gets its SurfaceTexture through
 * initSurfaceTexture, counts the frames it is told of, and a snapshot is a black image of the size
 * asked for.
 */
#ifndef LELINK_PLAYER_H
#define LELINK_PLAYER_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define LP_MIME_AUDIO 101
#define LP_MIME_VIDEO 102
#define LP_WHAT_MEDIA_PREPARED 1

typedef struct LpMirror {
    jobject player; /* global reference to the Java MirrorPlayer */
    char session[256];
    int playType;
    int protocol;
    int state; /* 1 preparing, 3 playing, 4 paused */
    int volume;
    int muted;
    int hasSurface;
    int width;
    int height;
    jlong vsyncTime;
    jlong framesIn;
    jlong framesOut;
    jlong bytesIn;
    jint keyFrames;
    struct LpMirror *next;
} LpMirror;

static pthread_mutex_t lp_mirror_lock = PTHREAD_MUTEX_INITIALIZER;
static LpMirror *lp_mirrors = NULL;

static LpMirror *lp_mirror(jlong ctx) {
    return (LpMirror *) (intptr_t) ctx;
}

static jint lp_int_param(JNIEnv *env, jobjectArray params, jint index, jint fallback) {
    jobject value = (*env)->GetObjectArrayElement(env, params, index);
    jint result = fallback;
    if (value != NULL) {
        jclass numberClass = (*env)->FindClass(env, "java/lang/Number");
        if ((*env)->IsInstanceOf(env, value, numberClass)) {
            jmethodID intValue = (*env)->GetMethodID(env, numberClass, "intValue", "()I");
            result = (*env)->CallIntMethod(env, value, intValue);
        }
        (*env)->DeleteLocalRef(env, numberClass);
        (*env)->DeleteLocalRef(env, value);
    }
    return result;
}

static void lp_notify(JNIEnv *env, jobject player, jint what, jint info, jint priority) {
    jclass cls = (*env)->GetObjectClass(env, player);
    jmethodID method = (*env)->GetMethodID(env, cls, "onNotifyFromNative", "(III)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, player, method, what, info, priority);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* An H.264 key frame: an IDR slice (NAL type 5) after any start code of the buffer. */
static int lp_is_key_frame(const unsigned char *data, jint length) {
    jint i;
    for (i = 0; i + 3 < length; i++) {
        if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1 && (data[i + 3] & 0x1f) == 5) {
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1create(JNIEnv *env, jobject thiz, jobjectArray params) {
    LpMirror *m = (LpMirror *) calloc(1, sizeof(LpMirror));
    if (m == NULL) {
        return 0;
    }
    m->player = (*env)->NewGlobalRef(env, thiz);
    m->playType = lp_int_param(env, params, 0, 0);
    m->protocol = lp_int_param(env, params, 11, 0);
    m->volume = 65536;
    jobject session = (*env)->GetObjectArrayElement(env, params, 3);
    if (session != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, (jstring) session, NULL);
        if (chars != NULL) {
            strncpy(m->session, chars, sizeof(m->session) - 1);
            (*env)->ReleaseStringUTFChars(env, (jstring) session, chars);
        }
        (*env)->DeleteLocalRef(env, session);
    }
    pthread_mutex_lock(&lp_mirror_lock);
    m->next = lp_mirrors;
    lp_mirrors = m;
    pthread_mutex_unlock(&lp_mirror_lock);
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1startProtocol(JNIEnv *env, jobject thiz, jlong ctx, jint protocol) {
    if (ctx != 0) {
        lp_mirror(ctx)->protocol = protocol;
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1prepare(JNIEnv *env, jobject thiz, jlong ctx) {
    if (ctx == 0) {
        return;
    }
    lp_mirror(ctx)->state = 1;
    lp_notify(env, thiz, LP_WHAT_MEDIA_PREPARED, 0, 0);
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1start(JNIEnv *env, jobject thiz, jlong ctx) {
    if (ctx != 0) {
        lp_mirror(ctx)->state = 3;
    }
}

JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1pause(JNIEnv *env, jobject thiz, jlong ctx) {
    if (ctx == 0) {
        return -1;
    }
    lp_mirror(ctx)->state = 4;
    return 0;
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1stop(JNIEnv *env, jobject thiz, jlong ctx) {
    LpMirror **link;
    LpMirror *m = lp_mirror(ctx);
    if (m == NULL) {
        return;
    }
    pthread_mutex_lock(&lp_mirror_lock);
    for (link = &lp_mirrors; *link != NULL; link = &(*link)->next) {
        if (*link == m) {
            *link = m->next;
            break;
        }
    }
    pthread_mutex_unlock(&lp_mirror_lock);
    (*env)->DeleteGlobalRef(env, m->player);
    free(m);
}

/* No frames are stored, so nothing is left to clear. */
JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1clearFrameStore(JNIEnv *env, jobject thiz, jint mimetype) {
    return 0;
}

/* With no renderer the surface is only noted, not drawn on. */
JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1setSurface(JNIEnv *env, jobject thiz, jlong ctx, jobject surface) {
    if (ctx != 0) {
        lp_mirror(ctx)->hasSurface = surface != NULL;
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1setVsyncTime(JNIEnv *env, jobject thiz, jlong ctx, jlong time) {
    if (ctx != 0) {
        lp_mirror(ctx)->vsyncTime = time;
    }
}

JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1setVolume(JNIEnv *env, jobject thiz, jlong ctx, jint volume) {
    if (ctx == 0) {
        return -1;
    }
    lp_mirror(ctx)->volume = volume;
    return 0;
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1mute(JNIEnv *env, jobject thiz, jlong ctx, jboolean mute) {
    if (ctx != 0) {
        lp_mirror(ctx)->muted = mute ? 1 : 0;
    }
}

JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1resetMediaCodec(JNIEnv *env, jobject thiz, jlong ctx) {
    if (ctx == 0) {
        return -1;
    }
    lp_mirror(ctx)->keyFrames = 0;
    return 0;
}

/* No AudioTrack is opened, so there is no audio session. */
JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1getAudioSessionId(JNIEnv *env, jobject thiz, jlong ctx) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1getVideoWidth(JNIEnv *env, jobject thiz, jlong ctx) {
    return ctx == 0 ? 0 : lp_mirror(ctx)->width;
}

JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1getVideoHeight(JNIEnv *env, jobject thiz, jlong ctx) {
    return ctx == 0 ? 0 : lp_mirror(ctx)->height;
}

JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1getKeyFrame(JNIEnv *env, jobject thiz, jlong ctx) {
    return ctx == 0 ? 0 : lp_mirror(ctx)->keyFrames;
}

/* Running totals: [0] frames in, [1] frames out, [2] frames decoded, [3] bytes in. */
JNIEXPORT jlongArray JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1getFps(JNIEnv *env, jobject thiz, jlong ctx) {
    jlong values[4] = {0, 0, 0, 0};
    jlongArray result = (*env)->NewLongArray(env, 4);
    if (result == NULL) {
        return NULL;
    }
    if (ctx != 0) {
        LpMirror *m = lp_mirror(ctx);
        pthread_mutex_lock(&lp_mirror_lock);
        values[0] = m->framesIn;
        values[1] = m->framesOut;
        values[2] = m->framesOut;
        values[3] = m->bytesIn;
        pthread_mutex_unlock(&lp_mirror_lock);
    }
    (*env)->SetLongArrayRegion(env, result, 0, 4, values);
    return result;
}

/* Frames are handed on as they come: no network, decode, encode or transfer delay is added. */
JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1getDelay(JNIEnv *env, jobject thiz, jlong ctx, jint type) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_MirrorPlayer__1setFrameData(JNIEnv *env, jobject thiz, jstring sessionID, jint type, jobject buffer, jint length, jlong pts) {
    const char *session;
    LpMirror *m;
    jobject player = NULL;
    jint width = 0;
    jint height = 0;
    unsigned char *data;
    jbyteArray bytes;
    int playing;
    if (sessionID == NULL || buffer == NULL || length <= 0) {
        return;
    }
    data = (unsigned char *) (*env)->GetDirectBufferAddress(env, buffer);
    if (data == NULL) {
        return;
    }
    session = (*env)->GetStringUTFChars(env, sessionID, NULL);
    if (session == NULL) {
        return;
    }
    pthread_mutex_lock(&lp_mirror_lock);
    for (m = lp_mirrors; m != NULL; m = m->next) {
        if (strcmp(m->session, session) == 0) {
            break;
        }
    }
    if (m != NULL) {
        playing = m->state == 3;
        if (type == LP_MIME_VIDEO) {
            m->framesIn++;
            m->bytesIn += length;
            if (lp_is_key_frame(data, length)) {
                m->keyFrames++;
            }
            if (playing) {
                m->framesOut++;
            }
        }
        if (playing) {
            player = (*env)->NewLocalRef(env, m->player);
            width = m->width;
            height = m->height;
        }
    }
    pthread_mutex_unlock(&lp_mirror_lock);
    (*env)->ReleaseStringUTFChars(env, sessionID, session);
    if (player == NULL) {
        return;
    }
    bytes = (*env)->NewByteArray(env, length);
    if (bytes != NULL) {
        jclass cls = (*env)->GetObjectClass(env, player);
        (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) data);
        if (type == LP_MIME_AUDIO) {
            jmethodID method = (*env)->GetMethodID(env, cls, "onAudioFrameFromNative", "([BIJ)V");
            (*env)->CallVoidMethod(env, player, method, bytes, length, pts);
        } else if (type == LP_MIME_VIDEO) {
            jmethodID method = (*env)->GetMethodID(env, cls, "onVideoFrameFromNative", "([BIJII)V");
            (*env)->CallVoidMethod(env, player, method, bytes, length, pts, width, height);
        }
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, bytes);
    }
    (*env)->DeleteLocalRef(env, player);
}

/* ---- DecoderGLSurface ---- */

typedef struct LpGlSurface {
    jint sessionId;
    jint textureId;
    jint type;
    jfloat scale;
    jint rotate;
    jboolean flipX;
    jboolean flipY;
    jint width;
    jint height;
    jint extraSurfaces;
    jboolean detectPrimary;
    jboolean detectMonochrome;
    jlong frames;
} LpGlSurface;

static pthread_mutex_t lp_gl_lock = PTHREAD_MUTEX_INITIALIZER;
static jint lp_gl_next_id = 0;

static LpGlSurface *lp_gl(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "nativeContext", "J");
    (*env)->DeleteLocalRef(env, cls);
    return (LpGlSurface *) (intptr_t) (*env)->GetLongField(env, thiz, field);
}

static void lp_gl_set(JNIEnv *env, jobject thiz, LpGlSurface *gl) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "nativeContext", "J");
    (*env)->DeleteLocalRef(env, cls);
    (*env)->SetLongField(env, thiz, field, (jlong) (intptr_t) gl);
}

static void lp_gl_call(JNIEnv *env, jobject thiz, const char *name, const char *signature, jint arg, int withArg) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    if (method == NULL) {
        return;
    }
    if (withArg) {
        (*env)->CallVoidMethod(env, thiz, method, arg);
    } else {
        (*env)->CallVoidMethod(env, thiz, method);
    }
}

/* Gives the Java side its SurfaceTexture (initSurfaceTexture) before it returns the session id. */
JNIEXPORT jint JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1initialize(JNIEnv *env, jobject thiz, jobject surface, jint type, jfloat scale, jint rotate, jboolean swapWidthAndHeight, jboolean flip) {
    LpGlSurface *gl;
    if (surface == NULL) {
        return 0;
    }
    gl = (LpGlSurface *) calloc(1, sizeof(LpGlSurface));
    if (gl == NULL) {
        return 0;
    }
    pthread_mutex_lock(&lp_gl_lock);
    gl->sessionId = ++lp_gl_next_id;
    gl->textureId = gl->sessionId;
    pthread_mutex_unlock(&lp_gl_lock);
    gl->type = type;
    gl->scale = scale;
    gl->rotate = rotate;
    gl->flipY = flip;
    lp_gl_set(env, thiz, gl);
    lp_gl_call(env, thiz, "initSurfaceTexture", "(I)V", gl->textureId, 1);
    if ((*env)->ExceptionCheck(env)) {
        lp_gl_set(env, thiz, NULL);
        free(gl);
        return 0;
    }
    return gl->sessionId;
}

JNIEXPORT jboolean JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1release(JNIEnv *env, jobject thiz) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl == NULL) {
        return JNI_FALSE;
    }
    lp_gl_set(env, thiz, NULL);
    free(gl);
    lp_gl_call(env, thiz, "releaseSurfaceTexture", "()V", 0, 0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1update_1texture(JNIEnv *env, jobject thiz) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL) {
        gl->frames++;
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1set_1size(JNIEnv *env, jobject thiz, jint width, jint height, jint offsetX, jint offsetY, jint scaleUpType) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL) {
        gl->width = width;
        gl->height = height;
    }
}

/* Nothing is drawn, so the snapshot is a black RGBA image of the size asked for, handed over as
 * (buffer, row stride in pixels, width, height). */
JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1snapshot(JNIEnv *env, jobject thiz, jint width, jint height) {
    jclass byteBufferClass;
    jmethodID allocateDirect;
    jobject buffer;
    jclass cls;
    jmethodID callback;
    if (width <= 0 || height <= 0) {
        return;
    }
    byteBufferClass = (*env)->FindClass(env, "java/nio/ByteBuffer");
    allocateDirect = (*env)->GetStaticMethodID(env, byteBufferClass, "allocateDirect", "(I)Ljava/nio/ByteBuffer;");
    buffer = (*env)->CallStaticObjectMethod(env, byteBufferClass, allocateDirect, width * height * 4);
    (*env)->DeleteLocalRef(env, byteBufferClass);
    if (buffer == NULL) {
        return;
    }
    cls = (*env)->GetObjectClass(env, thiz);
    callback = (*env)->GetMethodID(env, cls, "onCaptureSnapshot", "(Ljava/nio/ByteBuffer;III)V");
    (*env)->DeleteLocalRef(env, cls);
    if (callback != NULL) {
        (*env)->CallVoidMethod(env, thiz, callback, buffer, width, width, height);
    }
    (*env)->DeleteLocalRef(env, buffer);
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1set_1rotate(JNIEnv *env, jobject thiz, jint degress) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL) {
        gl->rotate = degress;
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1set_1scale(JNIEnv *env, jobject thiz, jfloat x) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL) {
        gl->scale = x;
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1set_1flip(JNIEnv *env, jobject thiz, jboolean x, jboolean y) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL) {
        gl->flipX = x;
        gl->flipY = y;
    }
}

/* Extra output surfaces are counted; there is no renderer to draw on them. */
JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1add_1surface(JNIEnv *env, jobject thiz, jobject sub, jint offset) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL && sub != NULL) {
        gl->extraSurfaces++;
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1sub_1surface(JNIEnv *env, jobject thiz, jint offset) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL && gl->extraSurfaces > 0) {
        gl->extraSurfaces--;
    }
}

/* The detection choice is kept; black and green frames are found in drawn pixels, so with none
 * drawn none is ever reported. */
JNIEXPORT void JNICALL Java_com_hpplay_sdk_sink_player_DecoderGLSurface__1native_1set_1detection(JNIEnv *env, jobject thiz, jboolean primary, jboolean monochrome) {
    LpGlSurface *gl = lp_gl(env, thiz);
    if (gl != NULL) {
        gl->detectPrimary = primary;
        gl->detectMonochrome = monochrome;
    }
}

#endif
