/*
 * Stand-in for libozwonder, the native cocos2d-x game, which is not part of this repository.
 * It implements the native methods of the *2CppJni bridge classes that the Java side calls.
 * A config getter returns the Java system property "ozwonder.<method name>" ("" when unset,
 * false for the boolean one). Every other call logs one line through android.util.Log.i with
 * tag "ozwonder" and message "name(arg, arg)", so a run or a test sees what the game received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define PKG(cls, name) Java_com_solnora_ozwonder_##cls##_##name

static jstring property(JNIEnv *env, const char *name) {
    char key[256];
    snprintf(key, sizeof key, "ozwonder.%s", name);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, ""));
}

static void append_object(JNIEnv *env, char *buf, size_t size, jobject obj) {
    if (obj == NULL) {
        strncat(buf, "null", size - strlen(buf) - 1);
        return;
    }
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID str = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj, str);
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncat(buf, c, size - strlen(buf) - 1);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Logs name(args); each arg is an object (its toString) or, with obj NULL and isInt set, an int. */
static void game_log(JNIEnv *env, const char *name, int count, jobject a, jobject b, int isInt, jint n) {
    char buf[8192];
    snprintf(buf, sizeof buf, "%s(", name);
    if (isInt) {
        snprintf(buf + strlen(buf), sizeof buf - strlen(buf), "%d", n);
    } else {
        if (count > 0) append_object(env, buf, sizeof buf, a);
        if (count > 1) {
            strncat(buf, ", ", sizeof buf - strlen(buf) - 1);
            append_object(env, buf, sizeof buf, b);
        }
    }
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "ozwonder"),
            (*env)->NewStringUTF(env, buf));
}

#define CALL0(cls, name) \
    JNIEXPORT void JNICALL PKG(cls, name)(JNIEnv *env, jclass c) { game_log(env, #name, 0, NULL, NULL, 0, 0); }
#define CALL1(cls, name) \
    JNIEXPORT void JNICALL PKG(cls, name)(JNIEnv *env, jclass c, jobject a) { game_log(env, #name, 1, a, NULL, 0, 0); }
#define CALLI(cls, name) \
    JNIEXPORT void JNICALL PKG(cls, name)(JNIEnv *env, jclass c, jint n) { game_log(env, #name, 0, NULL, NULL, 1, n); }
#define GETTER(cls, name) \
    JNIEXPORT jstring JNICALL PKG(cls, name)(JNIEnv *env, jclass c) { return property(env, #name); }

/* ads.JavaAds2CppJni */
CALL0(ads_JavaAds2CppJni, onStarted)
CALL0(ads_JavaAds2CppJni, onFinish)
CALL0(ads_JavaAds2CppJni, onError)
CALL0(ads_JavaAds2CppJni, onAbort)
CALL0(ads_JavaAds2CppJni, increaseFeqCapAdColony)
CALL0(ads_JavaAds2CppJni, increaseFeqCapHyprMX)
CALL0(ads_JavaAds2CppJni, increaseFeqCapChartboost)
CALL0(ads_JavaAds2CppJni, increaseFeqCapApplovin)
GETTER(ads_JavaAds2CppJni, getKConfigAdmobUnitID)
GETTER(ads_JavaAds2CppJni, getKConfigAdmobIAPUnitID)
GETTER(ads_JavaAds2CppJni, getKConfigAdColonyAndroidAppID)
GETTER(ads_JavaAds2CppJni, getKConfigAdColonyAndroidZoneID)
GETTER(ads_JavaAds2CppJni, getKConfigAdColonyAmazonAppID)
GETTER(ads_JavaAds2CppJni, getKConfigAdColonyAmazonZoneID)
GETTER(ads_JavaAds2CppJni, getKConfigUnityAndroidID)
GETTER(ads_JavaAds2CppJni, getKConfigHyprMXAndroidDistID)
GETTER(ads_JavaAds2CppJni, getKConfigHyprMXAndroidPropID)
GETTER(ads_JavaAds2CppJni, getKConfigChartboostAndroidAppID)
GETTER(ads_JavaAds2CppJni, getKConfigChartboostAndroidAppSign)
GETTER(ads_JavaAds2CppJni, getKConfigChartboostAmazonAppID)
GETTER(ads_JavaAds2CppJni, getKConfigChartboostAmazonAppSign)
GETTER(ads_JavaAds2CppJni, getKConfigNendAndroidAppID)

/* AppConfig.JavaAppConfig2CppJni */
GETTER(AppConfig_JavaAppConfig2CppJni, getCrittercismAndroidAmazonAppId)
GETTER(AppConfig_JavaAppConfig2CppJni, getCrittercismAndroidGoogleAppId)
JNIEXPORT jboolean JNICALL PKG(AppConfig_JavaAppConfig2CppJni, getKConfigRequestPublishActions)(JNIEnv *env, jclass c) {
    jstring v = property(env, "getKConfigRequestPublishActions");
    const char *s = (*env)->GetStringUTFChars(env, v, NULL);
    jboolean on = strcmp(s, "true") == 0;
    (*env)->ReleaseStringUTFChars(env, v, s);
    return on;
}

/* appUtils.JavaAppUtils2CppJni */
CALL1(appUtils_JavaAppUtils2CppJni, setPromoCodeQuery)
GETTER(appUtils_JavaAppUtils2CppJni, getkConfigFBFanPageID)
GETTER(appUtils_JavaAppUtils2CppJni, getKConfigDeviceManufacturerAmazon)

/* appUtils.JavaStatsTracker2CppJni */
CALL1(appUtils_JavaStatsTracker2CppJni, trackTxnComplete)
CALL0(appUtils_JavaStatsTracker2CppJni, trackUncaughtException)
CALL1(appUtils_JavaStatsTracker2CppJni, trackLocalNotification)
CALL1(appUtils_JavaStatsTracker2CppJni, trackRemoteNotification)

/* facebook.JavaFacebook2CppJni */
CALL1(facebook_JavaFacebook2CppJni, updateUserName)
CALL1(facebook_JavaFacebook2CppJni, updateFirstName)
CALL1(facebook_JavaFacebook2CppJni, updateLastName)
CALL1(facebook_JavaFacebook2CppJni, updateUserID)
CALL0(facebook_JavaFacebook2CppJni, fbLoginLoading)
CALL1(facebook_JavaFacebook2CppJni, fbLoginCompleted)
CALL0(facebook_JavaFacebook2CppJni, fbInviteFriendCompleted)
CALL0(facebook_JavaFacebook2CppJni, fbInviteFriendFailed)
CALL0(facebook_JavaFacebook2CppJni, fbCheckPageLikesCompleted)
CALL0(facebook_JavaFacebook2CppJni, fbCheckPageLikesFailed)

/* IAP.JavaIAP2CppJni */
CALL1(IAP_JavaIAP2CppJni, iapLoaded)
CALL1(IAP_JavaIAP2CppJni, completeTransaction)
CALL1(IAP_JavaIAP2CppJni, AdIAPcompleteTransaction)
CALLI(IAP_JavaIAP2CppJni, failedTransaction)
GETTER(IAP_JavaIAP2CppJni, getGooglePlayAppID)
GETTER(IAP_JavaIAP2CppJni, getGooglePlayPublicKey)
GETTER(IAP_JavaIAP2CppJni, getGooglePlayVerificationURL)
GETTER(IAP_JavaIAP2CppJni, getAmazonAppID)
GETTER(IAP_JavaIAP2CppJni, getAmazonVerificationURL)

/* alertDialog.JavaAlertView2CppJni */
CALL0(alertDialog_JavaAlertView2CppJni, doLeftButton)
CALL0(alertDialog_JavaAlertView2CppJni, doRightButton)
