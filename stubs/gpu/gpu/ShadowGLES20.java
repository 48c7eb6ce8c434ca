/*
 * Stand-in for the device's GPU behind android.opengl.GLES20 (a Robolectric shadow, registered for
 * every run in robolectric.properties). Robolectric's own ShadowGLES20, which this extends, hands
 * out texture, shader and program ids and reports every compile and link as done. This one adds
 * the pictures: a texture holds what GLUtils.texImage2D uploaded (ShadowGLUtils), a draw fills the
 * viewport with the bound texture, plainly, without shaders, and glReadPixels reads it back as a
 * GPU does, R, G, B, A bytes from the bottom row up.
 */
package gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {

	static final Map<Integer, Bitmap> textures = new HashMap<>();
	static int boundTexture;
	private static int viewportWidth, viewportHeight;
	private static Bitmap frame;

	@Implementation
	protected static void glBindTexture(int target, int texture) {
		// One binding shared by every target and texture unit, unlike GLES20, which keeps one per
		// target per unit.
		boundTexture = texture;
	}

	@Implementation
	protected static void glDeleteTextures(int n, int[] ids, int offset) {
		for (int i = 0; i < n; i++) {
			textures.remove(ids[offset + i]);
		}
	}

	@Implementation
	protected static void glViewport(int x, int y, int width, int height) {
		viewportWidth = width;
		viewportHeight = height;
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		frame = Bitmap.createScaledBitmap(textures.get(boundTexture), viewportWidth, viewportHeight, true);
	}

	/**
	 * Format and type are ignored and RGBA bytes are always written, where GLES20 converts to the
	 * pair asked for.
	 */
	@Implementation
	protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		int[] argb = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(argb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = argb[(frame.getHeight() - 1 - y - row) * frame.getWidth() + x + col];
				// bytes R, G, B, A in memory: the int 0xRRGGBBAA, byte-swapped on a little-endian host
				int rgba = c << 8 | c >>> 24;
				((IntBuffer) pixels).put(row * width + col,
						ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? Integer.reverseBytes(rgba) : rgba);
			}
		}
	}
}
