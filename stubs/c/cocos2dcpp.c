/* Stand-in for the Cocos2d-x game's native library (its C++ side is not available here): each
   native method the Java side calls writes one line through android.util.Log, tag "Cocos2dxNative",
   with the method's name and its arguments, so a run reads what the game would have received. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logLine(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Cocos2dxNative"), (*env)->NewStringUTF(env, text));
}

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void logStrings(JNIEnv *env, const char *name, const char *ints, int n, jstring a, jstring b, jstring c) {
    jstring s[3] = {a, b, c};
    char line[8192];
    int k, len = snprintf(line, sizeof line, "%s(%s", name, ints);
    for (k = 0; k < n && len < (int) sizeof line; k++) {
        const char *v = chars(env, s[k]);
        len += snprintf(line + len, sizeof line - len, "%s%s", k > 0 ? "," : "", v ? v : "null");
        release(env, s[k], v);
    }
    if (len < (int) sizeof line - 1) strcpy(line + len, ")");
    logLine(env, line);
}

#define ONE_STRING(cls, method) \
    JNIEXPORT void JNICALL Java_##cls##_##method(JNIEnv *env, jclass c, jstring a) { logStrings(env, #method, "", 1, a, NULL, NULL); }

ONE_STRING(com_valtatec_ValtatecAndroidActivity, nativeUnityBackCocosData)
ONE_STRING(com_valtatec_ValtatecAndroidActivity, nativeH5BackCocosData)
ONE_STRING(com_pelranor_common_AndroidApi, nativeCommonDialog)
ONE_STRING(com_pelranor_common_AndroidApi, nativeAlertDialog)
ONE_STRING(com_pelranor_common_AndroidApi, nativeCallBackWebViewReturnParam)
ONE_STRING(com_pelranor_common_AndroidApi, nativeSendUserData)

JNIEXPORT void JNICALL Java_com_valtatec_AdManage_nativeCallBackRewardAd(JNIEnv *env, jclass c, jint code, jstring data) {
    char ints[32]; snprintf(ints, sizeof ints, "%d,", code);
    logStrings(env, "nativeCallBackRewardAd", ints, 1, data, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_valtatec_ValtatecGiveMark_nativeGiveMarkDialog(JNIEnv *env, jclass c, jint code, jint param) {
    char ints[32]; snprintf(ints, sizeof ints, "%d,%d", code, param);
    logStrings(env, "nativeGiveMarkDialog", ints, 0, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pelranor_common_AndroidApi_nativeInAppPurchases(JNIEnv *env, jclass c, jint result) {
    char ints[32]; snprintf(ints, sizeof ints, "%d", result);
    logStrings(env, "nativeInAppPurchases", ints, 0, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pelranor_common_AndroidApi_nativeWebViewClose(JNIEnv *env, jclass c) {
    logStrings(env, "nativeWebViewClose", "", 0, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_pelranor_common_AndroidApi_nativeCallBackVacResult(JNIEnv *env, jclass c, jint ret, jstring orderId, jstring message, jint state) {
    char ints[32]; snprintf(ints, sizeof ints, "%d,", ret);
    char st[16]; snprintf(st, sizeof st, "%d", state);
    jstring stateText = (*env)->NewStringUTF(env, st);
    logStrings(env, "nativeCallBackVacResult", ints, 3, orderId, message, stateText);
}

JNIEXPORT void JNICALL Java_com_pelranor_common_AndroidApi_nativeCallBackGoogleVacData(JNIEnv *env, jclass c, jstring orderId, jstring data, jstring sign) {
    logStrings(env, "nativeCallBackGoogleVacData", "", 3, orderId, data, sign);
}

JNIEXPORT void JNICALL Java_com_pelranor_common_AndroidApi_nativeCallBackFBAuthReult(JNIEnv *env, jclass c, jint ret, jstring uid, jstring token, jstring message) {
    char ints[32]; snprintf(ints, sizeof ints, "%d,", ret);
    logStrings(env, "nativeCallBackFBAuthReult", ints, 3, uid, token, message);
}

JNIEXPORT void JNICALL Java_com_pelranor_common_AndroidApi_nativeCallBackFBShareReult(JNIEnv *env, jclass c, jint ret, jstring message) {
    char ints[32]; snprintf(ints, sizeof ints, "%d,", ret);
    logStrings(env, "nativeCallBackFBShareReult", ints, 1, message, NULL, NULL);
}
