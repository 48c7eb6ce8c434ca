/*
 * Converts to grey by luma, then stretches contrast 1.15 times around mid-grey 0.5.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Inkwell: black and white with a touch more contrast.
 */
public class ShaderInkwell extends BaseShader {

	public ShaderInkwell() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  return contrast(vec3(luma(c)), 1.15);\n"
				+ "}\n");
	}
}
