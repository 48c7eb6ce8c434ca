/*
 * Stand-in for the device's EGL behind javax.microedition.khronos.egl.EGLContext, whose getEGL()
 * hands out the native EGL binding (com.google.android.gles_jni.EGLImpl). Robolectric loads no
 * javax.* class into its sandbox, so no shadow reaches this one: this class takes the framework's
 * place on the test class path instead (the test classes come before android-all). getEGL() hands
 * out a plain EGL10 that answers the calls GLFrameBufferRender makes as a working GPU would: the
 * default display, EGL 1.4, one RGBA config, a context (EGLContextImpl beside it) and pbuffer
 * surfaces, every call done. Drawing is gpu.ShadowGLES20's.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGLDisplay DISPLAY = new EGLDisplay() {
	};
	private static final EGLConfig CONFIG = new EGLConfig() {
	};

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (egl, call, args) -> {
				switch (call.getName()) {
				case "eglGetDisplay":
					return DISPLAY;
				case "eglInitialize":
					((int[]) args[1])[0] = 1;
					((int[]) args[1])[1] = 4;
					return true;
				// The attribute list is ignored and this one config always matches, where EGL10
				// returns only configs meeting the attributes.
				case "eglChooseConfig":
					((EGLConfig[]) args[2])[0] = CONFIG;
					((int[]) args[4])[0] = 1;
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				case "eglCreateContext":
					return new EGLContextImpl(1);
				case "eglCreatePbufferSurface":
					return new EGLSurface() {
					};
				case "eglMakeCurrent":
				case "eglDestroySurface":
				case "eglDestroyContext":
				case "eglTerminate":
					return true;
				// Any other EGL10 call throws here, where the real binding answers it.
				default:
					throw new UnsupportedOperationException(call.getName());
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
