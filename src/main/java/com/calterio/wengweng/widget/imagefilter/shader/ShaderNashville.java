/*
 * Tints highlights warm and adds a violet lift that shrinks as brightness rises, then softens
 * contrast to 0.92 and adds saturation.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Nashville: washed-out pastel, peach highlights over lifted violet shadows.
 */
public class ShaderNashville extends BaseShader {

	public ShaderNashville() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = c * vec3(1.04, 0.95, 0.82) + vec3(0.10, 0.06, 0.18) * (1.0 - c);\n"
				+ "  return saturation(contrast(c, 0.92), 1.1);\n"
				+ "}\n");
	}
}
