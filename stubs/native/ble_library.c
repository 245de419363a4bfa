/*
 * Stand-in for the bleLibrary native library (not the real library): the natives of
 * com.velleno.blelibrary.nativeClass.BleNative. standin.natives.BleStandIn builds and reads the
 * frames; this file hands its results to the BleNative object's onSendData / onRecvBLEData.
 */
#include "forward.h"

#define BLE "standin/natives/BleStandIn"
#define OBJ "Ljava/lang/Object;"
#define B(name) Java_com_velleno_blelibrary_nativeClass_BleNative_##name

/* Hands each piece of a request frame to self.onSendData; 0, or -1 when there is no frame. */
static jint send_pieces(JNIEnv *env, jobject self, jobjectArray pieces)
{
    jmethodID m;
    jsize i, n;
    if (pieces == NULL || (*env)->ExceptionCheck(env)) {
        return -1;
    }
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onSendData", "([B)V");
    n = (*env)->GetArrayLength(env, pieces);
    for (i = 0; m && i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject piece = (*env)->GetObjectArrayElement(env, pieces, i);
        (*env)->CallVoidMethod(env, self, m, piece);
        (*env)->DeleteLocalRef(env, piece);
    }
    return 0;
}

JNIEXPORT jint JNICALL B(init)(JNIEnv *env, jobject self) { return fwd_int(env, BLE, "init", "(" OBJ ")I", self); }
JNIEXPORT void JNICALL B(initCallback)(JNIEnv *env, jobject self) { fwd_void(env, BLE, "initCallback", "(" OBJ ")V", self); }
JNIEXPORT jint JNICALL B(unInit)(JNIEnv *env, jobject self) { return fwd_int(env, BLE, "unInit", "(" OBJ ")I", self); }
JNIEXPORT jint JNICALL B(getBle5GInfo)(JNIEnv *env, jobject self) { return fwd_int(env, BLE, "ble5GInfo", "(" OBJ ")I", self); }

JNIEXPORT jint JNICALL B(getVersion)(JNIEnv *env, jobject self, jbyteArray value)
{
    return fwd_int(env, BLE, "version", "(" OBJ "[B)I", self, value);
}

JNIEXPORT jint JNICALL B(setWifiSsid)(JNIEnv *env, jobject self, jstring ssid)
{
    return send_pieces(env, self, fwd_obj(env, BLE, "setWifiSsid", "(" OBJ "Ljava/lang/String;)[[B", self, ssid));
}

JNIEXPORT jint JNICALL B(setWifiPassword)(JNIEnv *env, jobject self, jstring pwd)
{
    return send_pieces(env, self, fwd_obj(env, BLE, "setWifiPassword", "(" OBJ "Ljava/lang/String;)[[B", self, pwd));
}

JNIEXPORT jint JNICALL B(setTimeZone)(JNIEnv *env, jobject self, jint minutes)
{
    return send_pieces(env, self, fwd_obj(env, BLE, "setTimeZone", "(" OBJ "I)[[B", self, minutes));
}

/* Each {cmd, key, error} the frames read so far hold goes to self.onRecvBLEData. */
JNIEXPORT void JNICALL B(onRecvData)(JNIEnv *env, jobject self, jbyteArray value)
{
    jintArray answers = fwd_obj(env, BLE, "onRecvData", "(" OBJ "[B)[I", self, value);
    jmethodID m;
    jint *a;
    jsize i, n;
    if (answers == NULL || (*env)->ExceptionCheck(env)) {
        return;
    }
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onRecvBLEData", "(III)V");
    n = (*env)->GetArrayLength(env, answers);
    a = (*env)->GetIntArrayElements(env, answers, NULL);
    for (i = 0; m && a && i + 2 < n && !(*env)->ExceptionCheck(env); i += 3) {
        (*env)->CallVoidMethod(env, self, m, a[i], a[i + 1], a[i + 2]);
    }
    if (a) {
        (*env)->ReleaseIntArrayElements(env, answers, a, JNI_ABORT);
    }
}
