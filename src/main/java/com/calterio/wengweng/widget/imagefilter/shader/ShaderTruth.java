/*
 * Raises contrast 1.2 times, keeps only 25% of the colour, then cools the image with a blue-up
 * multiply.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Truth: nearly colourless and contrasty, with a cold blue cast.
 */
public class ShaderTruth extends BaseShader {

	public ShaderTruth() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = saturation(contrast(c, 1.2), 0.25);\n"
				+ "  return c * vec3(0.94, 0.98, 1.08);\n"
				+ "}\n");
	}
}
