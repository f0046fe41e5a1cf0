/*
 * Paces the engine's drawing: each frame sleeps off what is left of the animation interval since
 * the previous render, then calls the native side.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface and each frame to the engine, at most one frame per animation interval.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    static final long NANOS_PER_SECOND = 1000000000L;

    /**
     * Volatile because Cocos2dxGLSurfaceView.setFrameRate writes it from outside the GL thread;
     * the default is 16,666,666 ns.
     */
    volatile long mAnimationInterval = NANOS_PER_SECOND / 60;
    private long mLastTickInNanoSeconds;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mLastTickInNanoSeconds = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeInit(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // At 60 fps with 10 ms already gone, wait is about 6,666,666 ns, and the sleep truncates
        // it to 6 ms.
        long wait = mAnimationInterval - (System.nanoTime() - mLastTickInNanoSeconds);
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000);
            } catch (InterruptedException e) {
                // An interrupt skips this frame and leaves the last tick as it was.
                return;
            }
        }
        mLastTickInNanoSeconds = System.nanoTime();
        nativeRender();
    }

    private static native void nativeInit(int width, int height);

    private static native void nativeRender();
}
