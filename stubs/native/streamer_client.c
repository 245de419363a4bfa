/*
 * Stand-in for the StreamerClient native library (not the real library): the natives of
 * com.welteren.core.FfmpegIF that the app calls, handed on to standin.natives.FfmpegStandIn, and
 * those of com.p2p.protocol.Protocol_APIs, which loads no library of its own and relies on this
 * one, loaded by FfmpegIF.getInstance() (DevicesManage.initAll) before any Protocol_APIs call.
 */
#include "forward.h"

#define FF "standin/natives/FfmpegStandIn"
#define PROTO "standin/natives/ProtocolStandIn"
#define STR "Ljava/lang/String;"

/* ---- com.welteren.core.FfmpegIF ---- */

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_initTsCallback(JNIEnv *env, jobject self)
{
    return fwd_int(env, FF, "initTsCallback", "(Lcom/welteren/core/FfmpegIF;)I", self);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeInitWithStringChannel(JNIEnv *env, jclass c,
        jstring slot, jint w, jint h, jint extra)
{
    return fwd_int(env, FF, "decodeInit", "(" STR "III)I", slot, w, h, extra);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeReleaseWithStringChannel(JNIEnv *env, jclass c, jstring slot)
{
    return fwd_int(env, FF, "decodeRelease", "(" STR ")I", slot);
}

/* Every caller passes (slot, out, outCap, in, inLen, size), whatever the declaration names them. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodingNewYUVWithStringChannel(JNIEnv *env, jclass c,
        jstring slot, jbyteArray out, jint outCap, jbyteArray in, jint inLen, jintArray size)
{
    return fwd_int(env, FF, "decode", "(" STR "[BI[BI[I)I", slot, out, outCap, in, inLen, size);
}

JNIEXPORT jbyteArray JNICALL Java_com_welteren_core_FfmpegIF_P2PtoP6SHead(JNIEnv *env, jclass c, jint frameno,
        jint frametype, jint codec, jint pts, jint sec, jint usec, jint pos, jint len)
{
    return fwd_obj(env, FF, "recordHead", "(IIIIIIII)[B", frameno, frametype, codec, pts, sec, usec, pos, len);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_changeYUV2RGB565(JNIEnv *env, jclass c, jbyteArray yuv,
        jbyteArray rgb, jint w, jint h)
{
    return fwd_int(env, FF, "yuvToRgb565", "([B[BII)I", yuv, rgb, w, h);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_parseTS(JNIEnv *env, jclass c, jstring path, jint ch,
        jstring did, jlong start)
{
    return fwd_int(env, FF, "parseTs", "(" STR "I" STR "JZ)I", path, ch, did, start, JNI_FALSE);
}

/* TsPlayManager calls parseTSByRecord("did", 0, path, ms): the path comes third. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_parseTSByRecord(JNIEnv *env, jclass c, jstring did,
        jint ch, jstring path, jlong start)
{
    return fwd_int(env, FF, "parseTs", "(" STR "I" STR "JZ)I", path, ch, did, start, JNI_TRUE);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_parseTSForWidth(JNIEnv *env, jclass c, jstring path,
        jintArray info)
{
    return fwd_int(env, FF, "tsVideoSize", "(" STR "[I)I", path, info);
}

/* ---- com.p2p.protocol.Protocol_APIs ----
 * This stand-in has no client for devices reached by IP address: a login fails and every call
 * on a user, stream or voice handle reports that the handle is not connected. */

#define NOT_CONNECTED (-1)
#define P(name) Java_com_p2p_protocol_Protocol_1APIs_##name

JNIEXPORT jobject JNICALL P(getLocalPlayHead)(JNIEnv *env, jclass c, jbyteArray head)
{
    return fwd_obj(env, PROTO, "getLocalPlayHead",
            "([B)Lcom/welteren/gcd10000/core/entity/RealMediaHeader;", head);
}

JNIEXPORT jint JNICALL P(initCallBack)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL P(transmitUserLoginInfo)(JNIEnv *env, jclass c, jstring ip, jint port, jstring user,
        jstring pwd, jintArray hUser) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientDeviceIsOnline)(JNIEnv *env, jclass c, jbyteArray ip, jint port,
        jint timeout) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientUserLogout)(JNIEnv *env, jclass c, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientForceIFrame)(JNIEnv *env, jclass c, jint h, jint ch) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientHistoryStreamCB)(JNIEnv *env, jclass c, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientHistoryStreamMultiTypeCreate)(JNIEnv *env, jclass c, jintArray h,
        jint a, jint b, jint d, jint e, jint f, jint g, jint i, jint j, jint k, jint l, jint m, jint n, jint o,
        jint p, jint q) { return NOT_CONNECTED; }
JNIEXPORT jobject JNICALL P(videoNetClientHistoryStreamMultiTypeQueryNext)(JNIEnv *env, jclass c, jint h)
{
    jclass k = (*env)->FindClass(env, "java/util/ArrayList");
    return k ? (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V")) : NULL;
}
JNIEXPORT jint JNICALL P(videoNetClientHistoryStreamDestroy)(JNIEnv *env, jclass c, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientHistoryStreamQueryConnect)(JNIEnv *env, jclass c, jint h, jint ch,
        jint a, jint b, jbyteArray from, jbyteArray to, jintArray q) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientHistoryStreamPosition)(JNIEnv *env, jclass c, jint h, jint a, jint b,
        jint d, jint y, jint m, jint day, jint cmd) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientHistoryStreamQueryDisconnect)(JNIEnv *env, jclass c, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientStreamMediaCB)(JNIEnv *env, jclass c, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientStreamMediaControl)(JNIEnv *env, jclass c, jint h, jint v) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientGetNetcardInfo)(JNIEnv *env, jclass c, jint h, jintArray n) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientRealStreamConnect)(JNIEnv *env, jclass c, jint h, jint ch, jint a,
        jint type, jintArray s) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientRealStreamDisconnect)(JNIEnv *env, jclass c, jint s) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientPTZControl)(JNIEnv *env, jclass c, jint h, jint ch, jint op, jint on,
        jint speed) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientVoiceStreamCB)(JNIEnv *env, jclass c, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientVoiceStreamSend)(JNIEnv *env, jclass c, jint h, jbyteArray d, jint n) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientVoiceStreamConnect)(JNIEnv *env, jclass c, jintArray v, jint h) { return NOT_CONNECTED; }
JNIEXPORT jint JNICALL P(videoNetClientVoiceStreamDisconnect)(JNIEnv *env, jclass c, jint v) { return NOT_CONNECTED; }
JNIEXPORT jobject JNICALL P(videoNetClientGetDeviceInfo)(JNIEnv *env, jclass c, jint h) { return NULL; }
JNIEXPORT jobject JNICALL P(videoNetClientGetNetcfg)(JNIEnv *env, jclass c, jint h) { return NULL; }
JNIEXPORT jint JNICALL P(videoNetClientDataExistCheck)(JNIEnv *env, jclass c, jint h, jbyteArray ym,
        jintArray days) { return NOT_CONNECTED; }
