package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The engine's view: an OpenGL ES 2 surface sharing one context through Cocos2dxContextFactory, drawn
 * by Cocos2dxRenderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mGLSurfaceView;
    final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        // The view built last is the one getInstance returns.
        mGLSurfaceView = this;
        // These calls must come before setRenderer. GLSurfaceView throws if the client version or
        // the context factory is set after it.
        setEGLContextClientVersion(2);
        setEGLContextFactory(new Cocos2dxContextFactory());
        setRenderer(mRenderer);
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mGLSurfaceView;
    }

    /**
     * true: 60 frames a second; false: 30, which spares the battery while nothing moves.
     */
    public void setFrameRate(boolean high) {
        // Example: 1,000,000,000 / 60 = 16,666,666 ns, and 1,000,000,000 / 30 = 33,333,333 ns.
        mRenderer.mAnimationInterval = Cocos2dxRenderer.NANOS_PER_SECOND / (high ? 60 : 30);
    }
}
