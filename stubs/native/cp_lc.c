/* Stand-in for the licence-check library cp_lc (not in the tree): it checks nothing and always refuses, reporting
 * the refusal through LicenseVerifier.postNativeResponse as the real library reports its outcome. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_renlalio_trident_app_security_LicenseVerifier_cpLicenseCheck(JNIEnv *env, jobject self, jstring publicKey) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID post = (*env)->GetMethodID(env, cls, "postNativeResponse", "(IILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, post, 0, 1, (*env)->NewStringUTF(env, "Licence not verified"));
    return JNI_FALSE;
}
