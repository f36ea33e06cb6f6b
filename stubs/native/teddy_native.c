/* Stand-in for the engine's native library (libteddy): receives the Android context and its asset
 * manager from teddy.JniNativeHelper.nativeSetContext, keeps them, and makes what it got visible to
 * Java as the system properties teddy.native.context and teddy.native.assets (their class names). */
#include <jni.h>
#include <stdio.h>

static jobject g_context;
static jobject g_assets;

/* Sets the system property key to the class name of obj ("null" for none); returns that name. */
static jstring publish(JNIEnv *env, const char *key, jobject obj)
{
    jstring name;
    if (obj == NULL) {
        name = (*env)->NewStringUTF(env, "null");
    } else {
        jclass cls = (*env)->GetObjectClass(env, obj);
        jmethodID getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"),
                                                "getName", "()Ljava/lang/String;");
        name = (jstring)(*env)->CallObjectMethod(env, cls, getName);
    }
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, key), name);
    return name;
}

JNIEXPORT void JNICALL Java_teddy_JniNativeHelper_nativeSetContext(JNIEnv *env, jclass clazz,
                                                                   jobject context, jobject assetManager)
{
    if (g_context != NULL) (*env)->DeleteGlobalRef(env, g_context);
    if (g_assets != NULL) (*env)->DeleteGlobalRef(env, g_assets);
    g_context = context != NULL ? (*env)->NewGlobalRef(env, context) : NULL;
    g_assets = assetManager != NULL ? (*env)->NewGlobalRef(env, assetManager) : NULL;

    jstring contextName = publish(env, "teddy.native.context", context);
    jstring assetsName = publish(env, "teddy.native.assets", assetManager);
    const char *c = (*env)->GetStringUTFChars(env, contextName, NULL);
    const char *a = (*env)->GetStringUTFChars(env, assetsName, NULL);
    printf("teddy native: context set, context=%s assets=%s\n", c, a);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, contextName, c);
    (*env)->ReleaseStringUTFChars(env, assetsName, a);
}
