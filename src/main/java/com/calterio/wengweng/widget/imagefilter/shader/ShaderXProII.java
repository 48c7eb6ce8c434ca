/*
 * Applies 1.4 times contrast to red and green only, maps blue into 0.14 to 0.84, adds saturation
 * and darkens corners to 0.3.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * X-Pro II: cross-processed, steep red and green curves, blue lifted into the shadows, heavy vignette.
 */
public class ShaderXProII extends BaseShader {

	public ShaderXProII() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c.rg = contrast(vec3(c.rg, 0.0), 1.4).rg;\n"
				+ "  c.b = c.b * 0.7 + 0.14;\n"
				+ "  return saturation(c, 1.15) * vignette(uv, 0.7);\n"
				+ "}\n");
	}
}
