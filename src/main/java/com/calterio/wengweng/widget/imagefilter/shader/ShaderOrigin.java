/*
 * Passes each pixel through unchanged, so the output is only clamped and keeps its alpha.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * The photo as it is.
 */
public class ShaderOrigin extends BaseShader {

	public ShaderOrigin() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  return c;\n"
				+ "}\n");
	}
}
