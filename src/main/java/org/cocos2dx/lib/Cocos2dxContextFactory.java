/*
 * Supplies the EGL context for a GLSurfaceView, asking for OpenGL ES client version 2. The created
 * context is kept in a field, so later createContext calls return the same one. destroyContext
 * only logs, so the context outlives surface teardown and is handed back when the view rebuilds
 * its surface.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class Cocos2dxContextFactory implements GLSurfaceView.EGLContextFactory {

    /**
     * 0x3098 is the EGL_CONTEXT_CLIENT_VERSION attribute key, which EGL10 does not define.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private EGLContext glContext = null;


    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        Log.d("Gl", "createContext"+glContext);
        if (glContext == null) {
            // Key/value pairs ended by EGL_NONE; the value 2 asks for an ES 2 context.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            glContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        }
        // Releases whatever context is current on this thread before the view binds the returned
        // context to its surface.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        return glContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        Log.d("Gl", "destroyContext"+glContext);
    }
}
