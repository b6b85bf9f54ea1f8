/*
 * Applies one fixed colour transform to every pixel on the GPU through GPUImageFilter, with the
 * library's pass-through vertex shader.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Rise: a soft, glowing, gently warm brightening.
 */
public class RiseFilter extends GPUImageFilter {

    /**
     * Each channel first moves 15% of the way toward white and is then tinted, so 0.5 becomes
     * 0.575 before the tint and about (0.60, 0.575, 0.53) after it.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = (c + (1.0 - c) * 0.15) * vec3(1.05, 1.0, 0.92);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public RiseFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
