/*
 * Compresses colours to 0.86 with a warm offset, tints red up and blue down, and cuts saturation
 * to 90%.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Valencia: faded warm tones, softer contrast and a little less colour.
 */
public class ShaderValencia extends BaseShader {

	public ShaderValencia() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = c * 0.86 + vec3(0.1, 0.07, 0.04);\n"
				+ "  return saturation(c * vec3(1.06, 1.0, 0.92), 0.9);\n"
				+ "}\n");
	}
}
