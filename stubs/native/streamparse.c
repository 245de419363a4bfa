/*
 * Stand-in for the streamparse native library (not the real library): the natives of
 * com.welteren.core.ObsStreamParse that the app calls, handed on to standin.natives.StreamParseStandIn.
 */
#include "forward.h"

#define SP "standin/natives/StreamParseStandIn"

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_initialize(JNIEnv *env, jclass c)
{
    return fwd_int(env, SP, "initialize", "()I");
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_initCallback(JNIEnv *env, jobject self)
{
    return fwd_int(env, SP, "initCallback", "(Lcom/welteren/core/ObsStreamParse;)I", self);
}

JNIEXPORT jintArray JNICALL Java_com_welteren_core_ObsStreamParse_createStreamParse(JNIEnv *env, jclass c,
        jint slot, jstring key)
{
    return fwd_obj(env, SP, "create", "(ILjava/lang/String;)[I", slot, key);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_input(JNIEnv *env, jclass c, jint index,
        jbyteArray data, jint len)
{
    return fwd_int(env, SP, "input", "(I[BI)I", index, data, len);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_destroy(JNIEnv *env, jclass c, jint index)
{
    return fwd_int(env, SP, "destroy", "(I)I", index);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_release(JNIEnv *env, jclass c)
{
    return fwd_int(env, SP, "release", "()I");
}
