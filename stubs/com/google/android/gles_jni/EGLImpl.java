/*
 * Every create or get call returns the same shared display, surface or context object, and each
 * config request builds new Config objects from the CONFIGS rows.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * GPU stand-in (device): the EGL that javax.microedition.khronos.egl.EGLContext.getEGL() hands out
 * under Robolectric, where the platform's native EGL is missing. It sits on the test class path
 * ahead of android-all. Every call succeeds; the configs it offers are RGBA 8888, 8880 and 565,
 * each with depth 24 and stencil 8, and eglGetConfigAttrib describes them.
 */
public class EGLImpl implements EGL10 {
    private static final int[][] CONFIGS = {{8, 8, 8, 8}, {8, 8, 8, 0}, {5, 6, 5, 0}};
    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private static final EGLSurface SURFACE = new EGLSurfaceImpl(1);
    private static final EGLContext CONTEXT = new EGLContextImpl(1);

    /** One of the offered configs: red, green, blue and alpha sizes. */
    private static final class Config extends EGLConfig {
        final int[] rgba;

        Config(int[] rgba) {
            this.rgba = rgba;
        }
    }

    /**
     * Ignores attribList, unlike real EGL, which filters and sorts configs by it; here the first
     * configSize rows simply come back in table order.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        int n = configs == null ? CONFIGS.length : Math.min(configSize, CONFIGS.length);
        for (int i = 0; configs != null && i < n; i++) configs[i] = new Config(CONFIGS[i]);
        if (numConfig != null) numConfig[0] = n;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        if (!(config instanceof Config)) return false;
        int[] rgba = ((Config) config).rgba;
        switch (attribute) {
            case EGL_RED_SIZE: value[0] = rgba[0]; return true;
            case EGL_GREEN_SIZE: value[0] = rgba[1]; return true;
            case EGL_BLUE_SIZE: value[0] = rgba[2]; return true;
            case EGL_ALPHA_SIZE: value[0] = rgba[3]; return true;
            case EGL_DEPTH_SIZE: value[0] = 24; return true;
            case EGL_STENCIL_SIZE: value[0] = 8; return true;
            // Any other attribute, even a valid one such as EGL_CONFIG_ID, reads 0 with success,
            // where real EGL gives its actual value.
            default: value[0] = 0; return true;
        }
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return true; }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) { return CONTEXT; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) { return SURFACE; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) { return SURFACE; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) { return SURFACE; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    public EGLContext eglGetCurrentContext() { return CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) { majorMinor[0] = 1; majorMinor[1] = 4; }
        return true;
    }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
    /**
     * Returns an empty string, where real EGL names the vendor, version and extensions.
     */
    public String eglQueryString(EGLDisplay display, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
