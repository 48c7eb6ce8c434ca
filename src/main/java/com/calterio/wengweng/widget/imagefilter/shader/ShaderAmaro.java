/*
 * Brightens with a 0.9 gamma, maps into 0.08 to 0.98, tints toward blue, adds 10% saturation, then
 * darkens corners to 0.75.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Amaro: brightened and airy, lifted blacks, cool highlights, light vignette.
 */
public class ShaderAmaro extends BaseShader {

	public ShaderAmaro() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = pow(c, vec3(0.9)) * 0.9 + 0.08;\n"
				+ "  c = saturation(c * vec3(0.98, 1.02, 1.06), 1.1);\n"
				+ "  return c * vignette(uv, 0.25);\n"
				+ "}\n");
	}
}
