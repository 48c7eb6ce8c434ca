/*
 * Boosts contrast 1.25 times and saturation 1.3 times, warms with a red-up, blue-down multiply,
 * and halves brightness in the corners.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Hefe: warm, saturated and contrasty, darkened corners.
 */
public class ShaderHefe extends BaseShader {

	public ShaderHefe() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = saturation(contrast(c, 1.25), 1.3);\n"
				+ "  return c * vec3(1.08, 1.0, 0.84) * vignette(uv, 0.5);\n"
				+ "}\n");
	}
}
