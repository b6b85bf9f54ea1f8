/*
 * Applies one fixed colour transform to every pixel on the GPU through GPUImageFilter, with the
 * library's pass-through vertex shader.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Hudson: a cool, bluish and slightly brightened look.
 */
public class HadsonFilter extends GPUImageFilter {

    /**
     * Red is scaled down and blue up before small offsets are added, so mid-grey 0.5 becomes
     * (0.48, 0.55, 0.655), and blue clamps at 1.0 from about 0.8 upward.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = c * vec3(0.9, 1.0, 1.15) + vec3(0.03, 0.05, 0.08);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public HadsonFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
