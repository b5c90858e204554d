/*
 * Stand-in for the native library `keys` that MCrypt loads: gives the Base64 of the AES key and
 * IV that the stand-in API server (stubs/server) encrypts balances with.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zentetec_manager_policy_MCrypt_getKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "c3RhbmRpbi1hZXMta2V5MQ==");
}

JNIEXPORT jstring JNICALL Java_com_zentetec_manager_policy_MCrypt_getiv(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "c3RhbmRpbi1hZXMtaXYtMQ==");
}
