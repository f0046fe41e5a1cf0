/* Stand-in for libmysdraw.so, the drawing engine (native, not rebuilt here): every native method of the
   Java side reports its call and arguments through android.util.Log ("engine"). It judges nothing and
   answers nothing. */
#include <string.h>
#include "report.h"

#define STR(s) ((s) ? (*env)->GetStringUTFChars(env, s, NULL) : NULL)
#define FREE(s, c) if (c) (*env)->ReleaseStringUTFChars(env, s, c)

static void report_str(JNIEnv *env, const char *name, jstring s) {
    const char *c = STR(s);
    report(env, "%s(%s)", name, c ? c : "null");
    FREE(s, c);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_AdManager_AdNotify(JNIEnv *env, jclass cls, jint type, jint result, jint arg1, jint arg2) {
    report(env, "AdNotify(%d, %d, %d, %d)", type, result, arg1, arg2);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeNotifyAdsReward(JNIEnv *env, jclass cls, jint result, jint state) {
    report(env, "nativeNotifyAdsReward(%d, %d)", result, state);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_naiveWxAuthCallback(JNIEnv *env, jclass cls, jstring code) {
    report_str(env, "naiveWxAuthCallback", code);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_notifyIntent(JNIEnv *env, jclass cls, jstring json) {
    report_str(env, "notifyIntent", json);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeCheckSign(JNIEnv *env, jclass cls, jstring sign) {
    report_str(env, "nativeCheckSign", sign);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_socialNotify(JNIEnv *env, jclass cls, jint type, jint ret) {
    report(env, "socialNotify(%d, %d)", type, ret);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_msgCb(JNIEnv *env, jclass cls, jstring key, jstring value) {
    const char *k = STR(key), *v = STR(value);
    report(env, "msgCb(%s, %s)", k ? k : "null", v ? v : "null");
    FREE(key, k);
    FREE(value, v);
}

/* the first 16 pixels in hex, as the engine reads them */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_photoCallback(JNIEnv *env, jclass cls, jintArray pixels, jint w, jint h) {
    char hex[16 * 9 + 1] = "";
    jsize n = pixels ? (*env)->GetArrayLength(env, pixels) : 0;
    jint *p = pixels ? (*env)->GetIntArrayElements(env, pixels, NULL) : NULL;
    for (jsize i = 0; i < n && i < 16; i++) {
        sprintf(hex + strlen(hex), "%s%08x", i ? " " : "", (unsigned) p[i]);
    }
    if (p) (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    report(env, "photoCallback(%d, %d, %d pixels: %s)", w, h, n, hex);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeInit(JNIEnv *env, jclass cls, jint w, jint h) {
    report(env, "nativeInit(%d, %d)", w, h);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeRender(JNIEnv *env, jclass cls) {
    report(env, "nativeRender()");
}
