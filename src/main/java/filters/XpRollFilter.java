/*
 * Applies one fixed colour transform to every pixel on the GPU through GPUImageFilter, with the
 * library's pass-through vertex shader.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * XpRoll: cross-process, strong red and green contrast with flat, lifted blues.
 */
public class XpRollFilter extends GPUImageFilter {

    /**
     * Smoothstep on red and green steepens their mid-tones (0.25 becomes about 0.16 and 0.75 about
     * 0.84), while blue is squeezed into 0.15 to 0.85; a mix factor of 1.2 then pushes each
     * channel away from its luma.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = vec3(smoothstep(0.0, 1.0, c.r), smoothstep(0.0, 1.0, c.g), c.b * 0.7 + 0.15);\n"
            + "    c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, 1.2);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public XpRollFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
