/* Stand-in for libSDL2.so (SDL is a native library the app ships, not rebuilt here): answers the one
   JNI call the Java side makes by reporting it. */
#include "report.h"

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLAudioManager_nativeSetupJNI(JNIEnv *env, jclass cls) {
    report(env, "SDLAudioManager.nativeSetupJNI()");
}
