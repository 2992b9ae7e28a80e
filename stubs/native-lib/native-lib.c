/*
 * Stand-in for the app's native library "native-lib" (loaded with System.loadLibrary by ConstantRequestImpl,
 * ComscoreAnalyticsProvider and GoogleApiGeocoder). The real library holds the API keys, hidden from readers,
 * and can't be had: each function here answers a plain placeholder, so no key is made. The build compiles it
 * with the machine's C compiler into target/native/libnative-lib.so, on the tests' java.library.path.
 */
#include <jni.h>

#define PLACEHOLDER "placeholder"

JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_app_common_ConstantRequestImpl_keyEMS(JNIEnv *env, jobject self, jboolean isBeta) {
    return (*env)->NewStringUTF(env, PLACEHOLDER);
}

JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_app_common_ConstantRequestImpl_keyAuthorizationParams(JNIEnv *env, jobject self, jlong timestamp) {
    return (*env)->NewStringUTF(env, PLACEHOLDER);
}

JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_app_common_analytics_impl_ComscoreAnalyticsProvider_getPublisherId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PLACEHOLDER);
}

JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_app_common_analytics_impl_ComscoreAnalyticsProvider_getPublisherSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PLACEHOLDER);
}

JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_app_settings_location_data_geocoding_GoogleApiGeocoder_googleApiKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PLACEHOLDER);
}
