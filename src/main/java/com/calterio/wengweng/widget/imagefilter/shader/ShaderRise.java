/*
 * Brightens mid-tones with a 0.85 gamma, blends 60% toward a warm tint, softens contrast and
 * darkens corners to 0.75.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Rise: soft golden glow, brighter mid-tones and a light vignette.
 */
public class ShaderRise extends BaseShader {

	public ShaderRise() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = pow(c, vec3(0.85));\n"
				+ "  c = mix(c, c * vec3(1.08, 1.0, 0.84), 0.6);\n"
				+ "  return contrast(c, 0.9) * vignette(uv, 0.25);\n"
				+ "}\n");
	}
}
