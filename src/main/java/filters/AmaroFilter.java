/*
 * Recolours each pixel on the GPU through GPUImageFilter, using the library's pass-through vertex
 * shader; the constructor hands both shaders to the superclass.
 */
package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Amaro: brighter exposure, a cool tint and a light vignette.
 */
public class AmaroFilter extends GPUImageFilter {

    /**
     * Gamma 0.8 brightens mid-tones (0.5 becomes about 0.57), the tint then scales blue by 1.08,
     * and corners darken by up to 30% beyond distance 0.85 from the centre; alpha passes through.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 c = color.rgb;\n"
            + "    c = pow(c, vec3(0.8)) * vec3(0.98, 1.02, 1.08);\n"
            + "    c *= 1.0 - smoothstep(0.4, 0.85, distance(textureCoordinate, vec2(0.5))) * 0.3;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public AmaroFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
