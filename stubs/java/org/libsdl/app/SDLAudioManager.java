/*
 * Stand-in for SDL2's Java audio manager (SDL's Java side ships with SDL's sources, not from a
 * registry): the one native set-up call the app makes, answered by the libSDL2 stand-in in stubs/c.
 */
package org.libsdl.app;

public class SDLAudioManager {
    public static native void nativeSetupJNI();
}
