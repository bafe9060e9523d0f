/*
 * Stand-in for the app's native library "phrase-jni", which cannot be had here.
 * It implements only the two functions the Java code calls:
 * - DatabaseHelper.phraseFromJNI(): a phrase that is no valid AES key, so MCrypt decodes nothing
 *   and every encrypted column falls to the app's missing-data text (R.string.present_adr);
 * - Security.validateActivationCode(): a licence check that always refuses.
 * build/resources.sh compiles it for the machine it runs on into target/native/libphrase-jni.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_eltanix_adrtool2021_database_DatabaseHelper_phraseFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jboolean JNICALL
Java_com_eltanix_adrtool2021_commons_Security_validateActivationCode(JNIEnv *env, jobject self,
                                                                      jstring code, jstring id) {
    return JNI_FALSE;
}
