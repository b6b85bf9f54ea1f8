/*
 * Applies one fixed colour transform to every pixel on the GPU through GPUImageFilter, with the
 * library's pass-through vertex shader.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 1977: faded, pink-tinted colours with lifted shadows.
 */
public class Filter1977 extends GPUImageFilter {

    /**
     * Each channel is scaled to 85% and then lifted by a fixed offset, so black becomes (0.14,
     * 0.06, 0.10) and white becomes (0.99, 0.91, 0.95).
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = c * 0.85 + vec3(0.14, 0.06, 0.10);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public Filter1977(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
