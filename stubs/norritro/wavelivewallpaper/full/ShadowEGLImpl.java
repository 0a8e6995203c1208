// Stand-in for the device's EGL driver: a Robolectric shadow of the framework's EGLImpl whose
// natives hand out non-zero handles and succeed, so that GLSurfaceView's own GL thread runs and
// calls the renderer with a GL10 whose calls do nothing. There is no GPU under Robolectric.
package norritro.wavelivewallpaper.full;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {

	@Implementation
	protected long _eglGetDisplay(Object nativeDisplay) {
		return 1;
	}

	@Implementation
	protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
			int[] attribList) {
		return 1;
	}

	@Implementation
	protected long _eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
			int[] attribList) {
		return 1;
	}

	@Implementation
	protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		return true;
	}

	/**
	 * Always reports one blank config, ignoring the attribute list; the real call returns the
	 * driver's matching configs.
	 */
	@Implementation
	protected boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs,
			int configSize, int[] numConfig) {
		if (configs == null) {
			numConfig[0] = 1;
		} else {
			configs[0] = new EGLConfig() {};
		}
		return true;
	}

	/**
	 * Fixed sizes, unlike the real call, which reads the config's values from the driver.
	 */
	@Implementation
	protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute,
			int[] value) {
		switch (attribute) {
		case EGL10.EGL_RED_SIZE:
		case EGL10.EGL_GREEN_SIZE:
		case EGL10.EGL_BLUE_SIZE:
			value[0] = 8;
			break;
		case EGL10.EGL_DEPTH_SIZE:
			value[0] = 16;
			break;
		default:
			value[0] = 0;
		}
		return true;
	}

	@Implementation
	protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
			EGLContext context) {
		return true;
	}

	@Implementation
	protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Implementation
	protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Implementation
	protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	@Implementation
	protected boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Implementation
	protected int eglGetError() {
		return EGL10.EGL_SUCCESS;
	}
}
