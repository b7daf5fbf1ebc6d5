package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * GPU stand-in (device): the EGL context of the EGL stand-in, on the test class path ahead of
 * android-all. Its GL is a GL10 whose glGetString names an OpenGL ES 2.0 device; its other calls
 * do nothing and give zero, as libGDX draws through GLES20 (shadowed by gpu.ShadowGLES20).
 */
public class EGLContextImpl extends EGLContext {
    private static final GL GL10_STAND_IN = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("glGetString")) {
                    switch ((Integer) args[0]) {
                        case GL10.GL_VERSION: return "OpenGL ES 2.0 stand-in";
                        case GL10.GL_VENDOR: return "stand-in";
                        case GL10.GL_RENDERER: return "stand-in";
                        default: return "";
                    }
                }
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (method.getName().equals("equals")) return proxy == args[0];
                if (method.getName().equals("toString")) return "GL10 stand-in";
                return method.getReturnType() == int.class ? (Object) 0
                        : method.getReturnType() == boolean.class ? (Object) false : null;
            });

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Every context returns this one shared GL, whereas the real EGLContextImpl creates its
        // own.
        return GL10_STAND_IN;
    }
}
