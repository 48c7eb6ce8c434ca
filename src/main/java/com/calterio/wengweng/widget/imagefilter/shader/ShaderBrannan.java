/*
 * Raises contrast 1.3 times and keeps 70% of the saturation, then cuts blue to 0.86 and adds a
 * small red and green offset.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Brannan: hard contrast, low saturation and a cool metallic yellow-green cast.
 */
public class ShaderBrannan extends BaseShader {

	public ShaderBrannan() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = saturation(contrast(c, 1.3), 0.7);\n"
				+ "  return c * vec3(1.0, 1.02, 0.86) + vec3(0.03, 0.04, 0.0);\n"
				+ "}\n");
	}
}
