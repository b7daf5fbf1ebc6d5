package gpu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * GPU stand-in (test support): draws libGDX frames on the main thread. The Android backend's
 * AndroidGraphics is the GLSurfaceView's renderer, so this does what the GL thread does once a
 * surface exists: onSurfaceCreated and onSurfaceChanged run the application's create() and
 * resize(), and each onDrawFrame runs its render(). The view's own GL thread never gets a surface.
 * Needs gpu.ShadowGLES20 in the Robolectric config.
 */
public final class GpuFrames {
    private GpuFrames() {
    }

    /** The GL10 of the EGL stand-in's context. */
    public static GL10 gl() {
        return (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
    }

    /** Gives the current libGDX application (Gdx.graphics) a surface of the given size in pixels. */
    public static void surface(int width, int height) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), new int[]{EGL10.EGL_NONE}, configs, 1, new int[1]);
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.onSurfaceCreated(gl(), configs[0]);
        graphics.onSurfaceChanged(gl(), width, height);
    }

    /** Draws the given number of frames of the current libGDX application. */
    public static void draw(int frames) {
        for (int i = 0; i < frames; i++) {
            ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl());
        }
    }
}
