/*
 * Stand-in for the app's native library "native-lib" (loaded with System.loadLibrary by ConstantRequestImpl,
 * ComscoreAnalyticsProvider, GoogleApiGeocoder and AuthSharedPrefDaoImpl). The real library holds the API keys and
 * the token store's names, hidden from readers, and can't be had: each function here answers a plain placeholder
 * (the three entry names distinct, so that the entries stay apart), so no key is made. The build compiles it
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

#define DAO(name) Java_lat_fandango_framework_user_login_data_dao_AuthSharedPrefDaoImpl_##name

JNIEXPORT jbyteArray JNICALL DAO(bValue)(JNIEnv *env, jobject self) {
    jbyte placeholder[16] = {0};
    jbyteArray bytes = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, bytes, 0, 16, placeholder);
    return bytes;
}

JNIEXPORT jstring JNICALL DAO(masterKey)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PLACEHOLDER "_master_key");
}

JNIEXPORT jstring JNICALL DAO(accessTokenKey)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PLACEHOLDER "_access_token");
}

JNIEXPORT jstring JNICALL DAO(refreshTokenKey)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PLACEHOLDER "_refresh_token");
}

/* GoogleManager's sign-in server id: a placeholder. */
JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_user_account_data_GoogleManager_getServerId(JNIEnv *env, jobject self, jboolean isDebug) {
    return (*env)->NewStringUTF(env, PLACEHOLDER);
}

/* The Cognito app client's id and secret (CognitoConstants): placeholders. */
JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_auth_CognitoConstants_getClientId(JNIEnv *env, jobject self, jboolean isDebugBuild) {
    return (*env)->NewStringUTF(env, PLACEHOLDER "_client_id");
}

JNIEXPORT jstring JNICALL
Java_lat_fandango_framework_auth_CognitoConstants_getClientSecret(JNIEnv *env, jobject self, jboolean isDebugBuild) {
    return (*env)->NewStringUTF(env, PLACEHOLDER "_client_secret");
}
