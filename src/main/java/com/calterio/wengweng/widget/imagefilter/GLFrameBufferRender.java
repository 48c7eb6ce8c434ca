/*
 * Runs a shader over a bitmap off-screen and reads the result back as a new bitmap. initialize()
 * must succeed first: it binds EGL to the default display, picks one pbuffer-capable ES 2.0 config
 * with 8-bit RGBA and creates a context, keeping display, config and context in fields that
 * destroy() releases and nulls. Each renderFrameBuffer call then makes a pbuffer the bitmap's size
 * and makes the context current on it. It looks up a shader in WengShaderModel and hands off to
 * render(), which draws, reads the pixels back, converts them and destroys the pbuffer.
 */
package com.calterio.wengweng.widget.imagefilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.fo.export.util.DLog;
import com.calterio.wengweng.widget.imagefilter.shader.BaseShader;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLFrameBufferRender {

	private static final String TAG = "EGLHelper";

	private EGL10 mEgl;
	private EGLDisplay mEglDisplay;
	private EGLContext mEglContext;
	private EGLConfig mEglConfig;

	private static final int EGL_OPENGL_ES2_BIT = 4;

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Returns true only if every step succeeds. Each failure after EGL is fetched logs and calls
	 * destroy(), which nulls display, context and config, so renderFrameBuffer then refuses to
	 * draw. mEgl itself is kept, so initialize() can be called again.
	 */
	public boolean initialize() {
		boolean result = true;
		mEgl = (EGL10) EGLContext.getEGL();

		if (mEgl == null) {
			result = false;
			DLog.e(TAG, "Cannot believe it! EGL not usable");
		} else {

			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (mEglDisplay == null
					|| EGL10.EGL_NO_DISPLAY == mEglDisplay) {
				result = false;
				DLog.e(TAG, "Error fetching default display");
				destroy();
			} else {
				int[] version = new int[2];
				if (!mEgl.eglInitialize(mEglDisplay, version)) {
					result = false;
					DLog.e(TAG, "Error initializing EGL");
					destroy();
				} else {
					DLog.d(TAG, "EGL version: " + version[0] + "."
							+ version[1]);
					int[] attribList = {
							EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
							EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
							EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
							EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
							EGL10.EGL_NONE };

					// Choose EGLConfig
					EGLConfig[] configs = new EGLConfig[1];
					int[] numberConfig = new int[1];
					// Only one config is requested; the call must succeed and report exactly one
					// match, or there is no config to build the pbuffer from.
					if (!mEgl.eglChooseConfig(mEglDisplay, attribList,
							configs, 1, numberConfig)
							|| 1 != numberConfig[0]) {
						result = false;
						int error = mEgl.eglGetError();
						DLog.e(TAG, "Choosing EGLConfig failed, error code = "
								+ error);
						destroy();
					} else {
						mEglConfig = configs[0];
						mEglContext = mEgl.eglCreateContext(mEglDisplay,
								mEglConfig, EGL10.EGL_NO_CONTEXT, new int[] {
										EGL_CONTEXT_CLIENT_VERSION, 2,
										EGL10.EGL_NONE });
						if (mEglContext == null
								|| EGL10.EGL_NO_CONTEXT == mEglContext) {
							result = false;
							DLog.e(TAG, "Error creating context");
							destroy();
						} else {

							GLES20.glEnable(GLES20.GL_TEXTURE_2D);
							GLES20.glDisable(GLES20.GL_DEPTH_TEST);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Unbinds any current surface and context before destroying the context and terminating the
	 * display. It then nulls the three fields even when the display was invalid, and does nothing
	 * when EGL was never fetched.
	 */
	public void destroy() {
		if (mEgl != null) {
			if (mEglDisplay != null
					&& EGL10.EGL_NO_DISPLAY != mEglDisplay) {

				mEgl.eglMakeCurrent(mEglDisplay,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_CONTEXT);

				if (mEglContext != null
						&& EGL10.EGL_NO_CONTEXT != mEglContext) {
					mEgl.eglDestroyContext(mEglDisplay, mEglContext);
				}

				mEgl.eglTerminate(mEglDisplay);
			}

			mEglDisplay = null;
			mEglContext = null;
			mEglConfig = null;
		}
	}

	/**
	 * Returns null when the bitmap is null or recycled, when initialize() has not succeeded or
	 * destroy() has run, when the pbuffer cannot be created or bound, or when filterIndex is
	 * outside 0..12 and so finds no shader. Synchronized, so calls on one instance take turns with
	 * the shared context.
	 */
	public synchronized Bitmap renderFrameBuffer(Bitmap bitmap,
			int filterIndex) {
		Bitmap ret = null;
		if (bitmap != null && !bitmap.isRecycled() && mEgl != null
				&& mEglContext != null
				&& EGL10.EGL_NO_CONTEXT != mEglContext
				&& mEglDisplay != null
				&& EGL10.EGL_NO_DISPLAY != mEglDisplay) {

			final int with = bitmap.getWidth();
			final int height = bitmap.getHeight();

			final int[] attribListPbuffer = {

			EGL10.EGL_WIDTH, with, EGL10.EGL_HEIGHT, height,

			EGL10.EGL_NONE

			};
			EGLSurface eglSurface = mEgl.eglCreatePbufferSurface(
					mEglDisplay, mEglConfig, attribListPbuffer);
			if (eglSurface == null || EGL10.EGL_NO_SURFACE == eglSurface) {
				DLog.e(TAG, "Error create surface");
			} else {

				// The GLES20 calls below act on the pbuffer only while the context is current on
				// it; on failure the pbuffer is destroyed here because render() is not reached.
				if (!mEgl.eglMakeCurrent(
						mEglDisplay, eglSurface, eglSurface, mEglContext)) {
					DLog.e(TAG,
							"Error binding context to surface");
					mEgl.eglDestroySurface(mEglDisplay,
							eglSurface);
				} else {

					// Set view port.
					GLES20.glViewport(0, 0, with, height);
					GLES20.glClearColor(0f, 0f, 0f, 1.0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
					Bitmap bitmaptmp = null;
					final BaseShader shader = WengShaderModel
							.findShader(filterIndex);
					ret = render(bitmap, with, height,
							eglSurface, bitmaptmp, shader);
				}

			}
		}

		return ret;
	}

	/**
	 * Same flow as the index overload, but the shader is found by class name compared
	 * case-insensitively, so "xproii" selects ShaderXProII; an unknown or null name yields null.
	 */
	public synchronized Bitmap renderFrameBuffer(Bitmap bitmap,
			String shadername) {
		Bitmap ret = null;
		if (bitmap != null && !bitmap.isRecycled() && mEgl != null
				&& mEglContext != null
				&& EGL10.EGL_NO_CONTEXT != mEglContext
				&& mEglDisplay != null
				&& EGL10.EGL_NO_DISPLAY != mEglDisplay) {

			final int with = bitmap.getWidth();
			final int height = bitmap.getHeight();

			final int[] attribListPbuffer = {

			EGL10.EGL_WIDTH, with, EGL10.EGL_HEIGHT,
					height,

					EGL10.EGL_NONE

			};
			EGLSurface eglSurface = mEgl.eglCreatePbufferSurface(
					mEglDisplay, mEglConfig, attribListPbuffer);
			if (eglSurface == null
					|| EGL10.EGL_NO_SURFACE == eglSurface) {
				DLog.e(TAG, "Error create surface");
			} else {

				if (!mEgl.eglMakeCurrent(
						mEglDisplay, eglSurface, eglSurface, mEglContext)) {
					DLog.e(TAG,
							"Error binding context to surface");
					mEgl.eglDestroySurface(mEglDisplay,
							eglSurface);
				} else {

					// Set view port.
					GLES20.glViewport(0, 0, with, height);

					GLES20.glClearColor(0f, 0f, 0f,
							1.0f);

					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

					Bitmap bitmaptmp = null;
					final BaseShader shader = WengShaderModel
							.findShader(shadername);
					ret = render(bitmap, with, height,
							eglSurface, bitmaptmp, shader);
				}

			}
		}

		return ret;
	}

	/**
	 * Expects the context current on eglSurface. It uploads the bitmap as a texture, draws four
	 * vertices as a triangle strip with the shader's program and reads with×height pixels back
	 * into a mutable ARGB_8888 bitmap. The pbuffer is destroyed on every path; with a null shader
	 * nothing is drawn and bitmaptmp, null from both callers, is returned.
	 */
	private Bitmap render(Bitmap bitmap, final int with,
			final int height, EGLSurface eglSurface, Bitmap bitmaptmp,
			final BaseShader shader) {
		if (shader != null) {

			// Texture
			int photoTexture = BaseShader
					.createTexture(bitmap);
			shader.setPhotoTexture(photoTexture);

			// Use program
			GLES20.glUseProgram(shader.getProgram());

			// draw
			shader.setupParameters();

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,
					4);

			final IntBuffer ib = IntBuffer
					.allocate(with * height);
			ib.position(0);
			GLES20.glReadPixels(0, 0, with, height,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

			// Swap red and blue channels and flip vertically (GL origin is bottom-left).
			int[] pixelBuffers = new int[with * height];
			int color;
			int red, blue, alpha;
			for (int i = 0; i < height; ++i) {
				for (int k = 0; k < with; ++k) {
					color = ib.get(i * with + k);
					// Example: a read value 0x80332211 gives blue 0x33, red 0x110000, alpha
					// 0x80000000 and kept green 0x00002200, combining to 0x80112233. Masking
					// before >> keeps the sign bit out of blue.
					blue = (0x00ff0000 & color) >> 16;
					red = (0x000000ff & color) << 16;
					alpha = 0xff000000 & color;
					color = color & 0xff00ff00;
					// Row i counted from the bottom goes to row height-i-1, so with height 4, row
					// 0 lands in row 3.
					pixelBuffers[(height - i - 1) * with + k] = red
							| blue | alpha | color;
				}

			}

			ib.clear();
			Bitmap temp = Bitmap.createBitmap(pixelBuffers, with,
					height, Bitmap.Config.ARGB_8888);
			bitmaptmp = temp.copy(Bitmap.Config.ARGB_8888, true);
			temp.recycle();

			System.gc();
		}
		mEgl.eglDestroySurface(mEglDisplay, eglSurface);
		return bitmaptmp;
	}

}
