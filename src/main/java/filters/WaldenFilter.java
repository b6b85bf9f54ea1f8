/*
 * Applies one fixed colour transform to every pixel on the GPU through GPUImageFilter, with the
 * library's pass-through vertex shader.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Walden: more exposure with a yellow tint and less saturation.
 */
public class WaldenFilter extends GPUImageFilter {

    /**
     * A mix factor of 0.85 moves each channel 15% toward its luma, then blue is scaled to 80% and
     * all channels are lifted, so mid-grey 0.5 ends as (0.6, 0.6, 0.46).
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, 0.85);\n"
            + "    c = c * vec3(1.0, 1.0, 0.8) + vec3(0.1, 0.1, 0.06);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public WaldenFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
