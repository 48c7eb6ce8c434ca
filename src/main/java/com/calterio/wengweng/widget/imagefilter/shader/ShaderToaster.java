/*
 * Warms the photo and adds contrast, then adds an orange glow that fades to zero at distance 0.5
 * from the centre and subtracts beyond that. Finally it blends corners toward dark red.
 */
package com.calterio.wengweng.widget.imagefilter.shader;

/**
 * Toaster: burnt orange glow in the centre, dark reddish corners.
 */
public class ShaderToaster extends BaseShader {

	public ShaderToaster() {
		super("vec3 look(vec3 c, vec2 uv) {\n"
				+ "  c = contrast(c, 1.1) * vec3(1.12, 0.96, 0.78);\n"
				+ "  c += vec3(0.14, 0.06, 0.0) * (1.0 - 2.0 * length(uv - 0.5));\n"
				+ "  return mix(c * vec3(0.55, 0.3, 0.3), c, vignette(uv, 0.9));\n"
				+ "}\n");
	}
}
