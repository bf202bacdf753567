/*
 * Stand-in for the app's native library (native-lib), which is not here. It answers the JNI calls
 * of RadioActivity and SettingActivity with the settings that the build gives it (pom.xml's
 * stream.url, ad.banner.id and ad.interstitial.id, through build-android.sh).
 */
#include <jni.h>

#define ANSWER(cls, fun, value) \
    JNIEXPORT jstring JNICALL Java_com_app_nasheedradio_activity_##cls##_##fun(JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, value); \
    }

ANSWER(RadioActivity, stringFromJNI, STREAM_URL)
ANSWER(RadioActivity, stringNewId, BANNER_ID)
ANSWER(RadioActivity, stringNewIdSecond, INTERSTITIAL_ID)
ANSWER(SettingActivity, stringIdSet, BANNER_ID)
ANSWER(SettingActivity, stringIdSetTwo, INTERSTITIAL_ID)
