/*
 * Scales colours by 0.85 and adds a pink offset that lifts black to (0.15, 0.08, 0.10), then tints
 * and adds 5% saturation.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * 1977: the pink-red fade of old prints, bright and low in contrast.
 */
public class Shader1977 extends BaseShader {

	public Shader1977() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = c * 0.85 + vec3(0.15, 0.08, 0.10);\n"
				+ "  return saturation(c * vec3(1.1, 0.93, 0.96), 1.05);\n"
				+ "}\n");
	}
}
