/*
 * Stand-in for the device's EGL context behind com.google.android.gles_jni.EGLContextImpl. EGL10's
 * constants make EGL_NO_CONTEXT with it, and the framework's one opens the device's native GL
 * (GLImpl), which this host lacks; this one holds no GL. Like javax.microedition.khronos.egl.EGLContext
 * beside it, it takes the framework's place on the test class path, out of Robolectric's reach.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	/**
	 * Ignores the native handle, which the framework's class keeps.
	 */
	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		return null;
	}
}
