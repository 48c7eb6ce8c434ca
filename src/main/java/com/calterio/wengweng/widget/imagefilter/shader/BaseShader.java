/*
 * Builds one GLSL program per shader object by placing the subclass's look function between a
 * fixed header of helpers and a main. The main samples the photo, clamps the result to the range 0
 * to 1 and keeps the source alpha. The photo is uploaded once through createTexture and handed to
 * each shader with setPhotoTexture. Before drawing, the caller makes the program current and calls
 * setupParameters to connect the quad and the sampler. The static sLastProgram and sLastTexture
 * let each new program or texture delete the previous one, so only the newest of each stays alive.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.fo.export.util.DLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES 2.0 program that draws the photo texture over the whole viewport as a 4-vertex
 * triangle strip. A subclass gives only its colour look: GLSL defining
 * {@code vec3 look(vec3 c, vec2 uv)}, where c is the photo colour and uv its texture position,
 * with the helpers luma, saturation, contrast and vignette below at hand.
 * An ES 2.0 context must be current when a shader is created and used (GLFrameBufferRender).
 */
public abstract class BaseShader {

	private static final String TAG = "BaseShader";

	private static final String VERTEX_SHADER = "attribute vec2 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
			+ "}\n";

	private static final String FRAGMENT_HEAD = "precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D uPhoto;\n"
			+ "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
			+ "vec3 saturation(vec3 c, float s) { return mix(vec3(luma(c)), c, s); }\n"
			+ "vec3 contrast(vec3 c, float k) { return clamp((c - 0.5) * k + 0.5, 0.0, 1.0); }\n"
			// 1.0 in the centre down to 1.0 - strength in the corners
			+ "float vignette(vec2 uv, float strength) { vec2 d = uv - 0.5; return 1.0 - strength * 2.0 * dot(d, d); }\n";

	/**
	 * The output of look is clamped before it is written, so looks may overshoot, and alpha comes
	 * from the photo unchanged.
	 */
	private static final String FRAGMENT_MAIN = "void main() {\n"
			+ "  vec4 c = texture2D(uPhoto, vTexCoord);\n"
			+ "  gl_FragColor = vec4(clamp(look(c.rgb, vTexCoord), 0.0, 1.0), c.a);\n"
			+ "}\n";

	/**
	 * Strip order top-left, bottom-left, top-right, bottom-right. Texture t=0 (the bitmap's top
	 * row) sits at the top of the viewport, as GLFrameBufferRender's read-back expects.
	 */
	private static final float[] POSITIONS = { -1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f };
	/**
	 * Paired with POSITIONS vertex by vertex, two floats each, so the left edge samples s = 0 and
	 * the right edge s = 1.
	 */
	private static final float[] TEX_COORDS = { 0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f };

	/** The last texture and program made; a render has finished with them when the next is made. */
	private static int sLastTexture = 0;
	private static int sLastProgram = 0;

	/**
	 * Direct, native-order buffers, as glVertexAttribPointer with a client-side Buffer requires,
	 * shared by every draw of this shader.
	 */
	private final FloatBuffer mPositions = floatBuffer(POSITIONS);
	private final FloatBuffer mTexCoords = floatBuffer(TEX_COORDS);
	private int mProgram;
	private int mPhotoTexture;

	protected BaseShader(String look) {
		// Frees the previous shader's program, so once a new shader is constructed the id returned
		// by an older object's getProgram must no longer be used.
		if (sLastProgram != 0) {
			GLES20.glDeleteProgram(sLastProgram);
		}
		// The look source sits between the helpers and main, so it can call luma, saturation,
		// contrast and vignette, and it defines look before main uses it.
		mProgram = createProgram(VERTEX_SHADER, FRAGMENT_HEAD + look + FRAGMENT_MAIN);
		sLastProgram = mProgram;
	}

	/** Uploads the bitmap as a GL_TEXTURE_2D and returns its id. */
	public static int createTexture(Bitmap bitmap) {
		// Deletes the previous upload first, so only the latest id returned here is valid to pass
		// to setPhotoTexture.
		if (sLastTexture != 0) {
			GLES20.glDeleteTextures(1, new int[] { sLastTexture }, 0);
		}
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		// Uses linear filtering without mipmaps, because the default minification filter expects
		// mipmaps and none are ever generated here.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// ES 2.0 samples textures of any size only with clamped edges
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Uploads level 0 from the bitmap, with GLUtils taking format and type from the bitmap's
		// config; the texture is still bound when this returns.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		sLastTexture = textures[0];
		return textures[0];
	}

	public void setPhotoTexture(int textureId) {
		mPhotoTexture = textureId;
	}

	public int getProgram() {
		return mProgram;
	}

	/** Binds the quad and the photo texture to the program in use. */
	public void setupParameters() {
		int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mPositions);

		int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);

		// The photo is bound to texture unit 0 and the uPhoto sampler reads unit 0. glUniform1i
		// writes to the current program, so glUseProgram(getProgram()) must come first.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPhotoTexture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uPhoto"), 0);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// Four bytes per float, so the quad's 8 floats take 32 bytes; position(0) rewinds after
		// the put so GL reads from the first vertex.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** Returns 0 when a stage fails to compile or link; drawing with 0 draws nothing. */
	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = 0;
		// Links only when both stages compiled; if either failed, program stays 0 and linking is
		// skipped.
		if (vertex != 0 && fragment != 0) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, vertex);
			GLES20.glAttachShader(program, fragment);
			GLES20.glLinkProgram(program);
			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] != GLES20.GL_TRUE) {
				DLog.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// A linked program keeps its stages; these only drop the names.
		GLES20.glDeleteShader(vertex);
		GLES20.glDeleteShader(fragment);
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			DLog.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
}
