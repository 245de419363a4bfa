/*
 * Stand-in for the NDT_API_PPCS native library (not the real library): the natives of
 * com.jaldario.ppcs_api.NDT_API that the app calls, handed on to standin.natives.NdtStandIn.
 */
#include "forward.h"

#define NDT "standin/natives/NdtStandIn"
#define STR "Ljava/lang/String;"
#define N(name) Java_com_jaldario_ppcs_1api_NDT_1API_NDT_1PPCS_1##name

JNIEXPORT jint JNICALL N(Initialize)(JNIEnv *env, jclass c, jstring init, jint timeout, jstring path, jstring key)
{
    return fwd_int(env, NDT, "initialize", "(" STR "I" STR STR ")I", init, timeout, path, key);
}

JNIEXPORT jstring JNICALL N(GetAPIVersion)(JNIEnv *env, jclass c, jintArray version)
{
    return fwd_obj(env, NDT, "apiVersion", "([I)" STR, version);
}

JNIEXPORT jint JNICALL N(NetworkDetect)(JNIEnv *env, jclass c, jobject info, jint timeout)
{
    return fwd_int(env, NDT, "networkDetect", "(Lcom/jaldario/ppcs_api/st_NDT_NetInfo;I)I", info, timeout);
}

JNIEXPORT jint JNICALL N(SendTo)(JNIEnv *env, jclass c, jstring did, jbyteArray buf, jint len, jint mode)
{
    return fwd_int(env, NDT, "sendTo", "(" STR "[BII" STR STR ")I", did, buf, len, mode, NULL, NULL);
}

JNIEXPORT jint JNICALL N(SendToByServer)(JNIEnv *env, jclass c, jstring did, jbyteArray buf, jint len, jint mode,
        jstring server, jstring key)
{
    return fwd_int(env, NDT, "sendTo", "(" STR "[BII" STR STR ")I", did, buf, len, mode, server, key);
}

JNIEXPORT jint JNICALL N(RecvFrom)(JNIEnv *env, jclass c, jint handle, jbyteArray buf, jintArray len, jint timeout)
{
    return fwd_int(env, NDT, "recvFrom", "(I[B[II)I", handle, buf, len, timeout);
}

JNIEXPORT jint JNICALL N(CloseHandle)(JNIEnv *env, jclass c, jint handle)
{
    return fwd_int(env, NDT, "closeHandle", "(I)I", handle);
}

JNIEXPORT jint JNICALL N(DeInitialize)(JNIEnv *env, jclass c)
{
    return fwd_int(env, NDT, "deInitialize", "()I");
}
