/*
 * Stand-in for the app's native library "fucker" (JNIHelper), whose build is not here.
 * It hides and decodes nothing: apisalt() returns the setting "qiqu.apisalt" (a Java system property,
 * "qiqu" when unset) and requestId() a fresh number for each request.
 */
#include <jni.h>
#include <sys/time.h>

static long long counter;

JNIEXPORT jstring JNICALL Java_com_gartedor_free2017_app_JNIHelper_apisalt(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "qiqu.apisalt");
    jstring def = (*env)->NewStringUTF(env, "qiqu");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, def);
}

JNIEXPORT jlong JNICALL Java_com_gartedor_free2017_app_JNIHelper_requestId(JNIEnv *env, jclass cls,
        jstring token, jstring req) {
    struct timeval now;
    gettimeofday(&now, NULL);
    long long n = __atomic_add_fetch(&counter, 1, __ATOMIC_SEQ_CST);
    return (jlong) ((long long) now.tv_sec * 1000000LL + (n % 1000000LL));
}
