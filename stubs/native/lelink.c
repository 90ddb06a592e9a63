/*
 * Stand-in for liblelink, the native cast server behind com.hpplay.sdk.sink.protocol.Bridge, which
 * can't be had. It keeps the server's state (device name, port, preempt mode, broadcast ip list)
 * and reports start and stop back through Bridge.notify(OutParameters) with WHAT_SERVER_STARTED
 * (201) and WHAT_SERVER_STOPED (202), as the real library does: started from its own thread once
 * a start has its parameters (_initServer) and again after a rename, with the port it was given or,
 * for port 0 or -1, a free port it holds while started. It runs no cast protocol: no sender ever
 * connects, so commands for a session answer -1 (no such session).
 */
#include <jni.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include "lelink_player.h" /* MirrorPlayer and DecoderGLSurface natives */
#include "lelink_audio.h"  /* AudioEncode and HisiAudioCapture natives */

#define SO_VERSION "29767"
#define MAX_IPS 64
#define WHAT_SERVER_STARTED 201
#define WHAT_SERVER_STOPED 202

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject bridge;           /* global ref to the Bridge that called _initServer */
static jclass out_class;         /* global ref to its OutParameters: FindClass off a Java thread finds the wrong loader's */
static JavaVM *vm;
static char *device_name, *reg_type, *dlna_name;
static int port, port_fd = -1, started, inited, generation, preempt_mode, tele_port, max_fps, width, height, auth_mode;
static char *broadcast_ips[MAX_IPS];
static int broadcast_count;

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static void set_string(char **field, char *value) {
    free(*field);
    *field = value;
}

static jobject get_field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    if (id == NULL) { (*env)->ExceptionClear(env); return NULL; }
    return (*env)->GetObjectField(env, obj, id);
}

static int get_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "I");
    if (id == NULL) { (*env)->ExceptionClear(env); return 0; }
    return (*env)->GetIntField(env, obj, id);
}

static void put_string(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *value) {
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    if (id == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->SetObjectField(env, obj, id, value ? (*env)->NewStringUTF(env, value) : NULL);
}

static void put_int(JNIEnv *env, jclass cls, jobject obj, const char *name, int value) {
    jfieldID id = (*env)->GetFieldID(env, cls, name, "I");
    if (id == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->SetIntField(env, obj, id, value);
}

/* Builds an OutParameters for the server state and hands it to Bridge.notify. */
static void notify_state(JNIEnv *env, jobject thiz, int what) {
    jclass cls = out_class ? out_class : (*env)->FindClass(env, "com/hpplay/sdk/sink/protocol/OutParameters");
    if (cls == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jobject out = init ? (*env)->NewObject(env, cls, init) : NULL;
    if (out == NULL) { (*env)->ExceptionClear(env); return; }
    pthread_mutex_lock(&lock);
    put_int(env, cls, out, "what", what);
    put_int(env, cls, out, "port", port);
    put_string(env, cls, out, "deviceName", device_name);
    put_string(env, cls, out, "regType", reg_type);
    put_string(env, cls, out, "dlnaName", dlna_name);
    pthread_mutex_unlock(&lock);
    jclass bridge_cls = (*env)->GetObjectClass(env, thiz);
    jmethodID notify = (*env)->GetMethodID(env, bridge_cls, "notify",
                                           "(Lcom/hpplay/sdk/sink/protocol/OutParameters;)V");
    if (notify == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallVoidMethod(env, thiz, notify, out);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Port 0 (or -1, PIN mode) asks for any free port: one is taken from the system and held while started. */
static int take_port(int given) {
    struct sockaddr_in addr = { .sin_family = AF_INET };
    socklen_t len = sizeof addr;
    if (given > 0) return given;
    if (port_fd < 0 && (port_fd = socket(AF_INET, SOCK_STREAM, 0)) >= 0) bind(port_fd, (struct sockaddr *) &addr, len);
    return port_fd >= 0 && getsockname(port_fd, (struct sockaddr *) &addr, &len) == 0 ? ntohs(addr.sin_port) : 0;
}

/* The server is up a moment after it was told (a real one binds and publishes first): it says so from its own
 * thread, unless a later start, rename or stop came in the meantime. */
static void *report_started(void *arg) {
    JNIEnv *env;
    usleep(100000);
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    pthread_mutex_lock(&lock);
    jobject thiz = started && bridge != NULL && (intptr_t) arg == generation ? (*env)->NewLocalRef(env, bridge) : NULL;
    pthread_mutex_unlock(&lock);
    if (thiz != NULL) notify_state(env, thiz, WHAT_SERVER_STARTED);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* called with lock held */
static void report_later(JNIEnv *env) {
    pthread_t thread;
    if ((*env)->GetJavaVM(env, &vm) == 0 && pthread_create(&thread, NULL, report_started, (void *) (intptr_t) ++generation) == 0)
        pthread_detach(thread);
}

#define BRIDGE(name) Java_com_hpplay_sdk_sink_protocol_Bridge__1##name

JNIEXPORT jint JNICALL BRIDGE(initServer)(JNIEnv *env, jobject thiz, jobject in) {
    if (in == NULL) return -1;
    jclass cls = (*env)->FindClass(env, "com/hpplay/sdk/sink/protocol/OutParameters");
    if (cls == NULL) { (*env)->ExceptionClear(env); return -1; }
    pthread_mutex_lock(&lock);
    if (bridge != NULL) (*env)->DeleteGlobalRef(env, bridge);
    if (out_class != NULL) (*env)->DeleteGlobalRef(env, out_class);
    bridge = (*env)->NewGlobalRef(env, thiz);
    out_class = (*env)->NewGlobalRef(env, cls);
    set_string(&device_name, dup_string(env, (jstring) get_field(env, in, "deviceName", "Ljava/lang/String;")));
    set_string(&reg_type, dup_string(env, (jstring) get_field(env, in, "regType", "Ljava/lang/String;")));
    set_string(&dlna_name, dup_string(env, (jstring) get_field(env, in, "dlnaName", "Ljava/lang/String;")));
    port = take_port(get_int(env, in, "port"));
    preempt_mode = get_int(env, in, "preemptMode");
    auth_mode = get_int(env, in, "authMode");
    tele_port = get_int(env, in, "teleControlPort");
    inited = 1;
    /* Bridge starts the server first and sets it up with _initServer after: it reports then */
    if (started) report_later(env);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(startServer)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    started = 1;
    if (inited) report_later(env);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(stopServer)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int was_started = started;
    started = inited = 0;
    generation++;
    if (port_fd >= 0) close(port_fd);
    port_fd = -1;
    pthread_mutex_unlock(&lock);
    if (was_started) notify_state(env, thiz, WHAT_SERVER_STOPED);
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(publishService)(JNIEnv *env, jobject thiz, jobject in) {
    return in == NULL ? -1 : 0;
}

JNIEXPORT jstring JNICALL BRIDGE(getPublishInfo)(JNIEnv *env, jobject thiz, jint type) {
    /* no fp, raop or lelink mirror service is published by this stand-in */
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL BRIDGE(getLelinkSoInfo)(JNIEnv *env, jobject thiz, jint type) {
    return (*env)->NewStringUTF(env, type == 0 ? SO_VERSION : "");
}

/* Commands for a cast session: no sender is ever connected to this stand-in. */
JNIEXPORT jint JNICALL BRIDGE(load)(JNIEnv *env, jobject thiz, jstring session) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(start)(JNIEnv *env, jobject thiz, jstring session, jstring drama) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(pause)(JNIEnv *env, jobject thiz, jstring session, jstring drama) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(stop)(JNIEnv *env, jobject thiz, jstring session, jint type, jstring drama) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(setDuration)(JNIEnv *env, jobject thiz, jstring session, jint duration) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(setCurrentPosition)(JNIEnv *env, jobject thiz, jstring session, jint position) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(setInfo)(JNIEnv *env, jobject thiz, jstring session, jint what, jint extra) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(complete)(JNIEnv *env, jobject thiz, jstring session, jint type) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(seekStart)(JNIEnv *env, jobject thiz, jstring session, jint position) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(seekComplete)(JNIEnv *env, jobject thiz, jstring session, jint position) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(setVolume)(JNIEnv *env, jobject thiz, jstring session, jint max, jint cur) { return -1; }
JNIEXPORT jint JNICALL BRIDGE(sendPassThroughData)(JNIEnv *env, jobject thiz, jstring session, jstring data, jint type) { return -1; }

/* Server settings */
JNIEXPORT jint JNICALL BRIDGE(changeDeviceName)(JNIEnv *env, jobject thiz, jstring name) {
    if (name == NULL) return -1;
    pthread_mutex_lock(&lock);
    set_string(&device_name, dup_string(env, name));
    if (started) report_later(env); /* published again under the new name */
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(changeAuthMode)(JNIEnv *env, jobject thiz, jint mode, jstring pwd) {
    auth_mode = mode;
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(changeTeleControlPort)(JNIEnv *env, jobject thiz, jint p) { tele_port = p; return 0; }
JNIEXPORT jint JNICALL BRIDGE(setResolution)(JNIEnv *env, jobject thiz, jint w, jint h) { width = w; height = h; return 0; }
JNIEXPORT jint JNICALL BRIDGE(setMaxFps)(JNIEnv *env, jobject thiz, jint fps) { max_fps = fps; return 0; }
JNIEXPORT jint JNICALL BRIDGE(setPreemptMode)(JNIEnv *env, jobject thiz, jint mode) { preempt_mode = mode; return 0; }
JNIEXPORT void JNICALL BRIDGE(setHisiDonglePlayerMode)(JNIEnv *env, jobject thiz, jint type) { }
JNIEXPORT jint JNICALL BRIDGE(setDrectionUseBroadcast)(JNIEnv *env, jobject thiz, jint type) { return 0; }
JNIEXPORT void JNICALL BRIDGE(setAudioChannelType)(JNIEnv *env, jobject thiz, jstring name, jint type) { }

/* Direction broadcast list */
JNIEXPORT jint JNICALL BRIDGE(addBroadcastIp)(JNIEnv *env, jobject thiz, jstring ip) {
    char *value = dup_string(env, ip);
    if (value == NULL) return -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < broadcast_count; i++) {
        if (strcmp(broadcast_ips[i], value) == 0) {
            pthread_mutex_unlock(&lock);
            free(value);
            return 0;
        }
    }
    if (broadcast_count == MAX_IPS) {
        pthread_mutex_unlock(&lock);
        free(value);
        return -1;
    }
    broadcast_ips[broadcast_count++] = value;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(removeBroadcastIp)(JNIEnv *env, jobject thiz, jstring ip) {
    char *value = dup_string(env, ip);
    if (value == NULL) return -1;
    int result = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < broadcast_count; i++) {
        if (strcmp(broadcast_ips[i], value) == 0) {
            free(broadcast_ips[i]);
            broadcast_ips[i] = broadcast_ips[--broadcast_count];
            result = 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    free(value);
    return result;
}

JNIEXPORT jint JNICALL BRIDGE(clearBroadcastIp)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < broadcast_count; i++) free(broadcast_ips[i]);
    broadcast_count = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jobjectArray JNICALL BRIDGE(getBroadcastIpList)(JNIEnv *env, jobject thiz) {
    jclass string_cls = (*env)->FindClass(env, "java/lang/String");
    pthread_mutex_lock(&lock);
    jobjectArray array = (*env)->NewObjectArray(env, broadcast_count, string_cls, NULL);
    for (int i = 0; array != NULL && i < broadcast_count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, broadcast_ips[i]));
    }
    pthread_mutex_unlock(&lock);
    return array;
}

JNIEXPORT void JNICALL BRIDGE(finalize)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (bridge != NULL && (*env)->IsSameObject(env, bridge, thiz)) {
        (*env)->DeleteGlobalRef(env, bridge);
        bridge = NULL;
        started = 0;
    }
    pthread_mutex_unlock(&lock);
}
