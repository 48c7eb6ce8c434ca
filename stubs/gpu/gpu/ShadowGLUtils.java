/*
 * Stand-in for the device's GPU behind android.opengl.GLUtils (a Robolectric shadow, registered for
 * every run in robolectric.properties): texImage2D uploads a copy of the bitmap into the texture
 * bound in ShadowGLES20, which draws it.
 */
package gpu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {

	/**
	 * Target and level are ignored, unlike GLUtils, which uploads to that mip level of that
	 * target.
	 */
	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		ShadowGLES20.textures.put(ShadowGLES20.boundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
	}
}
