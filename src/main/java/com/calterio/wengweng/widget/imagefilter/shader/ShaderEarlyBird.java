/*
 * Blends half-way toward a sepia-tinted grey, compresses to 0.85 with a warm offset, then darkens
 * corners to 0.6.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Earlybird: faded sepia warmth with a soft vignette.
 */
public class ShaderEarlyBird extends BaseShader {

	public ShaderEarlyBird() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = mix(c, luma(c) * vec3(1.12, 0.95, 0.72), 0.5);\n"
				+ "  c = c * 0.85 + vec3(0.1, 0.07, 0.04);\n"
				+ "  return c * vignette(uv, 0.4);\n"
				+ "}\n");
	}
}
