/*
 * Stand-in for the converter native library (not the real library): the natives of
 * com.welteren.core.Mp4V2Converter that the app calls, handed on to standin.natives.Mp4StandIn.
 */
#include "forward.h"

#define MP4 "standin/natives/Mp4StandIn"
#define STR "Ljava/lang/String;"

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_initialize(JNIEnv *env, jclass c)
{
    return fwd_int(env, MP4, "initialize", "()I");
}

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_initCallback(JNIEnv *env, jobject self)
{
    return fwd_int(env, MP4, "initCallback", "(Lcom/welteren/core/Mp4V2Converter;)I", self);
}

/* Called as createFile(kind, src.prv, dst.mp4, 1, audioRate, 0L). */
JNIEXPORT jintArray JNICALL Java_com_welteren_core_Mp4V2Converter_createFile(JNIEnv *env, jclass c, jint kind,
        jstring src, jstring dst, jint a, jint audioRate, jlong duration)
{
    return fwd_obj(env, MP4, "createFile", "(I" STR STR "IIJ)[I", kind, src, dst, a, audioRate, duration);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_destroy(JNIEnv *env, jclass c, jint index)
{
    return fwd_int(env, MP4, "destroy", "(I)I", index);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_release(JNIEnv *env, jclass c)
{
    return fwd_int(env, MP4, "release", "()I");
}
