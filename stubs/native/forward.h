/*
 * Stand-in native libraries (not the real ones): helpers that hand each JNI call on to a Java
 * stand-in class in stubs/standin/natives, where the stand-in's logic is written.
 */
#ifndef STANDIN_FORWARD_H
#define STANDIN_FORWARD_H

#include <jni.h>
#include <stdarg.h>

/* Finds the static method name/sig of the Java stand-in class cls; NULL with a pending exception. */
static inline jmethodID standin_method(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *k)
{
    *k = (*env)->FindClass(env, cls);
    return *k ? (*env)->GetStaticMethodID(env, *k, name, sig) : NULL;
}

/* Calls the static int method; -1 when it can't be found (the Java exception is then pending). */
static inline jint fwd_int(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
    jclass k;
    jmethodID m = standin_method(env, cls, name, sig, &k);
    jint r = -1;
    va_list ap;
    if (m) {
        va_start(ap, sig);
        r = (*env)->CallStaticIntMethodV(env, k, m, ap);
        va_end(ap);
    }
    return r;
}

/* Calls the static method returning an object; NULL when it can't be found. */
static inline jobject fwd_obj(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
    jclass k;
    jmethodID m = standin_method(env, cls, name, sig, &k);
    jobject r = NULL;
    va_list ap;
    if (m) {
        va_start(ap, sig);
        r = (*env)->CallStaticObjectMethodV(env, k, m, ap);
        va_end(ap);
    }
    return r;
}

/* Calls the static void method. */
static inline void fwd_void(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
    jclass k;
    jmethodID m = standin_method(env, cls, name, sig, &k);
    va_list ap;
    if (m) {
        va_start(ap, sig);
        (*env)->CallStaticVoidMethodV(env, k, m, ap);
        va_end(ap);
    }
}

#endif
